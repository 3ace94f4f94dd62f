package com.evlato.read;

import com.evlato.app.speech.TtsEngine;
import com.evlato.app.speech.TtsQueueHelper;
import com.iflytek.client.speech.impl.SpeechSynthesizer;
import com.iflytek.client.speech.impl.TtsParam;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * What the synthesizer was asked to do: every utterance is one task of its thread pool, spoken
 * with its current parameters.
 */
final class Tts {

    private static SpeechSynthesizer synthesizer() {
        return SpeechSynthesizer.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Stops speech and empties the speech queue (other screens may have left items there); returns utterances(). */
    static long silence() {
        TtsQueueHelper.getInstance().stop();
        return utterances();
    }

    /** A task handed to a new pool thread is counted only once that thread has begun it: give it a moment. */
    static long utterances() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return ReflectionHelpers.<ThreadPoolExecutor>getField(synthesizer(), "mThreadPool").getTaskCount();
    }

    static TtsParam param() {
        return ReflectionHelpers.getField(synthesizer(), "mParam");
    }

    /** Waits up to three seconds for the engine to start speaking. */
    static boolean speaking() throws InterruptedException {
        for (int i = 0; i < 600 && !TtsEngine.getInstance().isSpeaking(); i++) {
            Thread.sleep(5);
        }
        return TtsEngine.getInstance().isSpeaking();
    }
}
