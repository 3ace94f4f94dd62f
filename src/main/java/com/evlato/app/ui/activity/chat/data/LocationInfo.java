package com.evlato.app.ui.activity.chat.data;

/**
 * Where the device is: the city and the full address line from the Geocoder.
 */
public class LocationInfo {

    public String city;

    public String address;

}
