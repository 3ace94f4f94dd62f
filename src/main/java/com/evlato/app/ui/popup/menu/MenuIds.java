package com.evlato.app.ui.popup.menu;

/**
 * Item ids of the popup menus, handed to PopupMenu.Listener.onPopupItemSelected.
 */
public class MenuIds {

    public static final int TTS_SETTINGS = 1;
    public static final int CHAT = 2;
    public static final int TRANSLATE = 3;
    public static final int CAMERA = 4;
    public static final int READING = 5;
    public static final int TEXT_SIZE = 6;
    public static final int RELOAD = 7;
    public static final int NEW_TEXT = 8;
    public static final int SKIPPED_ON_READING = 9;
    public static final int IGNORED_ON_READING = 10;
    public static final int SHARE = 11;
    public static final int PLAY = 12;
    public static final int COPY = 13;
    public static final int SHARE_WECHAT = 14;
    public static final int SHARE_QQ = 15;
    public static final int RESEND = 16;
    public static final int DELETE = 17;
}
