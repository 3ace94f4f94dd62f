package com.evlato.app.ui.activity.chat.data;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.evlato.app.SpeechApplication;
import com.evlato.util.Logger;

import java.util.List;
import java.util.Locale;

/**
 * Looks up the device's location: the last known fix of the platform's LocationManager, turned
 * into a city and an address by the Geocoder on a worker thread. The listener hears on the main
 * thread.
 */
public class LocationLookup {

    private static LocationLookup instance;

    private Handler handler = new Handler(Looper.getMainLooper());

    public static LocationLookup getInstance() {
        if (instance == null) {
            instance = new LocationLookup();
        }
        return instance;
    }

    public void request(final LocationCallbacks.LocationListener listener) {
        final Location location = getLastLocation();
        if (location == null) {
            listener.onFailed();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocationInfo place = null;
                try {
                    Geocoder geocoder = new Geocoder(SpeechApplication.getContext(), Locale.CHINA);
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && addresses.size() > 0) {
                        Address address = addresses.get(0);
                        place = new LocationInfo();
                        place.city = address.getLocality();
                        place.address = address.getAddressLine(0);
                    }
                } catch (Exception e) {
                    Logger.error("LocationLookup", e.toString());
                }
                final LocationInfo result = place;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onResult(result);
                        } else {
                            listener.onFailed();
                        }
                    }
                });
            }
        }).start();
    }

    // The newest last known fix of the enabled providers; null without one or without permission.
    private Location getLastLocation() {
        LocationManager manager = (LocationManager) SpeechApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            Logger.error("LocationLookup", e.toString());
        }
        return best;
    }
}
