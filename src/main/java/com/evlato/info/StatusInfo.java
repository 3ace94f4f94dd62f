package com.evlato.info;

public class StatusInfo {

    public boolean enabled;
    public String message;
    /**
     * Defaults: enabled false, message null, code 0.
     */
    public int code = 0;

}
