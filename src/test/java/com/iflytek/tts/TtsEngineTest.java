package com.iflytek.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Looper;

import com.evlato.app.speech.PlaybackCallback;
import com.evlato.app.speech.TtsEngine;
import com.evlato.info.SpeechItem;
import com.iflytek.business.speech.msc.impl.TtsMscEngine;
import com.iflytek.client.speech.config.TtsMscConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TtsEngineTest {
    private final List<String> events = new ArrayList<String>();
    private final AtomicInteger pcm = new AtomicInteger();
    private final ShadowAudioTrack.OnAudioDataWrittenListener counter = new ShadowAudioTrack.OnAudioDataWrittenListener() {
        @Override
        public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
            pcm.addAndGet(data.length);
        }
    };
    private TtsEngine engine;

    @Before
    public void setUp() {
        ShadowAudioTrack.addAudioDataListener(counter);
        engine = TtsEngine.getInstance();
        engine.setPrimaryListener(new PlaybackCallback() {
            public void onProgress(int arg0, int arg1) {
            }

            public void onPlayBegin() {
                events.add("begin");
            }

            public void onPlayCompleted(int errorCode) {
                events.add("completed");
            }

            public void onInterrupted() {
                events.add("interrupted");
            }
        });
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(counter);
    }

    // Relays the engine's callbacks on the main looper until the event comes or the time is up
    private void relay(String event, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!events.contains(event) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private int speak(String text) throws InterruptedException {
        events.clear();
        pcm.set(0);
        engine.speak(text);
        relay("completed", 5000);
        assertEquals(Arrays.asList("begin", "completed"), events);
        return pcm.get();
    }

    @Test
    public void speaksLocalThenCloud() throws Exception {
        for (boolean local : new boolean[]{true, false}) {
            engine.setLocalTts(local);
            int chinese = speak("你好，世界");
            int english = speak("hello world");
            assertTrue(chinese > 0 && english > chinese);
        }
    }

    @Test
    public void higherSpeedWritesLessPcm() throws Exception {
        int normal = speak("hello world");
        engine.setSpeed(100);
        assertTrue(speak("hello world") < normal);
    }

    @Test
    public void stopWhileSpeakingInterrupts() throws Exception {
        for (boolean local : new boolean[]{true, false}) {
            engine.setLocalTts(local);
            events.clear();
            engine.speak("hello world");
            relay("begin", 5000);
            engine.stop();
            relay("completed", 800);
            assertEquals(Arrays.asList("begin", "interrupted"), events);
            assertFalse(engine.isSpeaking());
        }
    }

    @Test
    public void newCloudSpeakWhileSpeakingIsHeardToTheEnd() throws Exception {
        engine.setLocalTts(false);
        int full = speak("hello world hello world");
        events.clear();
        engine.speak("hello world");
        relay("begin", 5000);
        pcm.set(0);
        engine.speak("hello world hello world");
        relay("completed", 5000);
        assertEquals(Arrays.asList("begin", "interrupted", "begin", "completed"), events);
        assertTrue(pcm.get() >= full);
    }

    @Test
    public void cloudEngineReportsAFailedStartOrText() {
        TtsMscEngine tts = new TtsMscEngine();
        assertEquals(-1, tts.speak("hello", null, TtsMscEngine.MODE_ASYN));
        tts.setMscConfig(TtsMscConfig.createInstance(RuntimeEnvironment.getApplication()));
        assertEquals(-1, tts.speak("", null, TtsMscEngine.MODE_ASYN));
    }

    @Test
    public void emptyTextGivesNoCallback() throws Exception {
        SpeechItem info = new SpeechItem();
        info.message = "";
        engine.speak("");
        engine.speakItem(info);
        relay("begin", 500);
        assertTrue(events.isEmpty());
        assertEquals(0, pcm.get());
    }
}
