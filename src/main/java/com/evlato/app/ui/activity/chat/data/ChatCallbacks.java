package com.evlato.app.ui.activity.chat.data;

public class ChatCallbacks {

    public interface ChatListener {
        void onResult(ChatMessage msg);

        void onFailed();
    }
}
