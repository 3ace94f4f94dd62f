package com.evlato.app.ui.activity.chat.data;

public class LocationCallbacks {

    public interface LocationListener {
        void onResult(LocationInfo place);

        void onFailed();
    }
}
