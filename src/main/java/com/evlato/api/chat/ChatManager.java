/*
 * Entry point for chat questions: a lazily created singleton that forwards each question and its
 * listener to ChatRequestCallback, which answers later through ChatListener with either the reply
 * text or an error message.
 */
package com.evlato.api.chat;

public class ChatManager {
    private static ChatManager instance;

    public static ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    public void ask(String question, ChatListener listener) {
        ChatRequestCallback.getInstance().ask(question, listener);
    }

    public static interface ChatListener {
        public void onSuccess(String response);
        public void onError(String msg);
    }
}
