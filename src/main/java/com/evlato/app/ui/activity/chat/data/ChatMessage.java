package com.evlato.app.ui.activity.chat.data;

/**
 * Where the device is: the city and the full address line from the Geocoder.
 */
public class ChatMessage {

    public String city;

    public String address;

}
