package com.evlato.info;

public class SpeechItem {

    /**
     * Read in the robot's voice; otherwise in the user's.
     */
    public boolean robotVoice;
    public String message;
    /**
     * The voice type TtsQueueHelper picks. Defaults: robotVoice false, message null, voice 0.
     */
    public int voice = 0;

}
