/*
 * Robolectric tests of SpeechRecognizer with ShadowAudioRecord fed by a Microphone that writes the
 * spoken word into the audio as text. setUp makes a recognizer and tearDown destroys it. Each test
 * picks an engine with initAitalk (3 or 4), initMsc, or the intent's engine_type extra. The
 * Listener records each callback as a string such as "begin", "end", "result 关闭" or "error
 * 800003", and the tests compare those lists. Every recognition, upload and search goes through
 * untilIdle, which retries while the last event is one of its busy codes. It does this because the
 * recognizer frees itself only after its final callback.
 */
package com.iflytek.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.AudioRecord;
import android.os.IBinder;

import com.iflytek.aitalk.Ivw;
import com.iflytek.business.speech.IRecognitionListener;
import com.iflytek.business.speech.RecognizerResult;
import com.iflytek.business.speech.msc.impl.MscConfig;
import com.iflytek.business.speech.msc.impl.MscRecognizer;
import com.iflytek.client.speech.config.VaMscConfig;
import com.iflytek.client.speech.impl.SpeechRecognizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** SpeechRecognizer on the stand-in engines; the microphone says a word as text inside a loud tone. */
@RunWith(RobolectricTestRunner.class)
public class SpeechRecognizerTest {
    /**
     * A new instance per test, created in setUp and released in tearDown.
     */
    private SpeechRecognizer recognizer;

    @Before
    public void setUp() {
        recognizer = SpeechRecognizer.createInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        recognizer.destory();
    }

    @Test
    public void localEnginesRecognizeALexiconWord() throws Exception {
        // The same check runs on engines 3 and 4. addLexicon returns 2 for the two words added,
        // and the events must come in the order begin, end, result.
        for (int engine = 3; engine <= 4; engine++) {
            recognizer.initAitalk(engine);
            assertEquals(2, recognizer.addLexicon("<selects>", new String[] {"打开", "关闭"}));
            assertEquals(Arrays.asList("begin", "end", "result 关闭"), recognize(intent(0x1, 300), "关闭").events);
        }
    }

    @Test
    public void anotherWordGivesNoMatch() throws Exception {
        recognizer.initAitalk(4);
        recognizer.addLexicon("<selects>", new String[] {"打开"});
        // Only 打开 is in the lexicon, so a spoken 天气 ends in error 800003 after begin and end.
        assertEquals(Arrays.asList("begin", "end", "error 800003"), recognize(intent(0x1, 300), "天气").events);
    }

    @Test
    public void silenceGivesNoSpeech() throws Exception {
        recognizer.initAitalk(3);
        // With no word, the Microphone gives 500 ms of zeros and then more zeros. The intent sets
        // no vad extras, so only the values from setVadParams apply.
        recognizer.setVadParams(300, 300, 5000);
        assertEquals(Arrays.asList("begin", "end", "error 800016"), recognize(new Intent().putExtra("engine_type", 0x1), null).events);
    }

    @Test
    public void zeroTimeoutWaitsForTheSpeech() throws Exception {
        recognizer.initAitalk(3);
        recognizer.addLexicon("<selects>", new String[] {"打开"});
        // The third value is 0 here, yet the word that starts 200 ms in must still be heard and
        // give its result.
        recognizer.setVadParams(300, 300, 0);
        assertEquals(Arrays.asList("begin", "end", "result 打开"), recognize(intent(0x1, 300), "打开").events);
    }

    @Test
    @Config(shadows = DeadMicrophone.class)
    public void deadMicrophoneIsReportedToTheNewCaller() throws Exception {
        recognizer.initAitalk(3);
        Listener listener = new Listener();
        recognizer.startRecognize(intent(0x1, 300), listener);
        assertTrue(listener.done.await(5, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList("error 800001"), listener.events);
    }

    @Test
    public void abortGivesNoResult() throws Exception {
        recognizer.initAitalk(4);
        recognizer.addLexicon("<selects>", new String[] {"打开"});
        Listener aborted = new Listener();
        ShadowAudioRecord.setSource(new Microphone("打开"));
        // A vad end time of 3000 keeps the session open long after the word. The abort comes once
        // begin is seen, and the 500 ms sleep leaves room for any late callback.
        recognizer.startRecognize(intent(0x1, 3000), aborted);
        assertTrue(aborted.begun.await(5, TimeUnit.SECONDS));
        recognizer.abortRecognize(aborted);
        Thread.sleep(500);
        assertEquals(Collections.singletonList("begin"), aborted.events);
        assertFalse(recognizer.isRecognizing(aborted));
    }

    @Test
    public void grammarAndLexiconChangesAreHeard() throws Exception {
        recognizer.initAitalk(4);
        // After add 张三, insert 李四 and 王五, and delete 李四 (1 removed), 王五 and 张三 are heard and 李四
        // gives 800003. The local_scene extra picks the grammar built here, so 关闭 is found there.
        assertTrue(recognizer.buildGrammar("!grammar menu;\n<menu>: 打开 | 关闭;".getBytes(StandardCharsets.UTF_8)));
        recognizer.addLexicon("<contact>", new String[] {"张三"});
        recognizer.insertLexicon("<contact>", new String[] {"李四", "王五"});
        assertEquals(1, recognizer.deleteLexicon("<contact>", new String[] {"李四"}));
        assertEquals("result 王五", last(recognize(intent(0x1, 300), "王五")));
        assertEquals("result 张三", last(recognize(intent(0x1, 300), "张三")));
        assertEquals("error 800003", last(recognize(intent(0x1, 300), "李四")));
        assertEquals("result 关闭", last(recognize(intent(0x1, 300).putExtra("local_scene", "menu"), "关闭")));
    }

    @Test
    public void cloudEngineAnswersFromUploadedWords() throws Exception {
        recognizer.initMsc("asr-test", 10000);
        // The upload reports the trimmed grammar id, here "contacts-2", with 0 for the two
        // uploaded names.
        Listener upload = untilIdle(l -> recognizer.uploadCustomData(new String[] {"张三", "李四"}, "contact", null, l));
        assertEquals(Collections.singletonList("upload contacts-2 0"), upload.events);
        Listener search = untilIdle(l -> recognizer.mspSearchText("contact", "打电话给李四", l));
        assertEquals(Collections.singletonList("search 0"), search.events);
        assertTrue(search.results.get(0).xmlDoc.contains("<name>李四</name>"));
        assertEquals(Arrays.asList("begin", "end", "result 李四"), recognize(intent(0x10, 300), "李四").events);
        assertEquals("error 800003", last(recognize(intent(0x10, 300), "王五")));
        // A null word means only zeros reach the cloud engine; the test expects error 10118 for
        // that.
        assertEquals("error 10118", last(recognize(intent(0x10, 300), null)));
    }

    @Test
    public void cloudWorkerGoesOnWithoutAListener() throws Exception {
        // The listener is null, so each step can only be checked through isIdle, which must become
        // true within about 5 s.
        MscRecognizer msc = new MscRecognizer(RuntimeEnvironment.getApplication(), null);
        msc.initialize("asr-test", 10000);
        assertTrue(idle(msc));
        assertTrue(msc.uploadContact(new String[] {"张三"}));
        assertTrue(idle(msc));
        msc.mspSearchText("contact", "打电话给张三");
        assertTrue(idle(msc));
    }

    @Test
    public void cloudSessionParamsMatchTheRateAndPosition() {
        assertTrue(new MscConfig(RuntimeEnvironment.getApplication()).getSessionParam("contact", 8000).contains("rate=8000"));
        VaMscConfig config = VaMscConfig.createInstance(RuntimeEnvironment.getApplication());
        config.setVaLongtitude("116.4");
        config.setVaLatitude("39.9");
        String params = config.getSessionParam(VaMscConfig.SCENE_ALL, 16000);
        // The position values are cleared on this instance as soon as the params are read, before
        // the assertion can throw. The assertion message shows the whole params string when the
        // check fails.
        config.setVaLongtitude(null);
        config.setVaLatitude(null);
        assertTrue(params, params.contains(",valong=116.4") && params.contains(",valat=39.9"));
    }

    @Test
    public void wakeEngineReportsItsKeyword() throws Exception {
        // Engine type 0x100 with the keyword spoken gives begin and a result but no end event, and
        // the result's focus is "wake".
        Listener wake = recognize(intent(0x100, 300), Ivw.KEYWORD);
        assertEquals(Arrays.asList("begin", "result WAKE"), wake.events);
        assertEquals("wake", wake.results.get(0).focus);
    }

    /**
     * vad_front_time is fixed at 300. vadEnd sets vad_end_time, and callers pass 3000 to keep a
     * session open.
     */
    private static Intent intent(int engine, int vadEnd) {
        return new Intent().putExtra("engine_type", engine).putExtra("vad_front_time", 300)
                .putExtra("vad_end_time", vadEnd).putExtra("web_scene", "all");
    }

    /**
     * The source is set inside the call, so every retry gets a new Microphone whose position
     * starts at 0.
     */
    private Listener recognize(Intent intent, String word) throws Exception {
        return untilIdle(l -> {
            ShadowAudioRecord.setSource(new Microphone(word));
            recognizer.startRecognize(intent, l);
        });
    }

    /**
     * Repeats the call while the engine answers that it is still busy with the previous one. The
     * recognizer clears its listener just after the final callback, so each call waits for that first.
     */
    private static Listener untilIdle(Consumer<Listener> call) throws Exception {
        Listener listener;
        // Each try first sleeps 100 ms, then waits up to 10 s for a final callback. Only a last
        // event ending in 800005, 800009 or 801007 leads to another try.
        do {
            Thread.sleep(100);
            listener = new Listener();
            call.accept(listener);
            assertTrue(listener.done.await(10, TimeUnit.SECONDS));
        } while (last(listener).matches(".* (800005|800009|801007)"));
        return listener;
    }

    private static boolean idle(MscRecognizer msc) throws InterruptedException {
        // 50 tries of 100 ms, about 5 s in all.
        for (int i = 0; i < 50 && !msc.isIdle(); i++) {
            Thread.sleep(100);
        }
        return msc.isIdle();
    }

    private static String last(Listener listener) {
        // Throws if the list is empty. Callers only use it after done was counted down, so there
        // is at least one event.
        return listener.events.get(listener.events.size() - 1);
    }

    /** 200 ms of quiet, then (with a word) 300 ms of a loud tone carrying "<w>word</w>", then quiet; in real time. */
    private static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Reads sleep size/32 ms, so these 16000 bytes last 500 ms, and byte 6400 falls at 200 ms.
         * From there on, each pair's odd byte alternates between 0x1f and 0xe0 every 32 bytes. The
         * word's text then overwrites the pairs starting at byte 10000.
         */
        private final byte[] script = new byte[16000];
        private int pos;

        Microphone(String word) {
            if (word != null) {
                for (int i = 6400; i < script.length; i += 2) {
                    script[i + 1] = (byte) (i % 64 < 32 ? 0x1f : 0xe0);
                }
                byte[] text = ("<w>" + word + "</w>").getBytes(StandardCharsets.UTF_8);
                System.arraycopy(text, 0, script, 10000, text.length);
            }
        }

        @Override
        public int readInByteArray(byte[] buffer, int offset, int size, boolean isBlocking) {
            try {
                // A 640-byte read, for example, sleeps 20 ms. An interrupt ends the read with 0
                // bytes.
                Thread.sleep(size / 32);
            } catch (InterruptedException e) {
                return 0;
            }
            // The buffer is zeroed first, so a read that runs past the end of script is padded
            // with silence.
            Arrays.fill(buffer, offset, offset + size, (byte) 0);
            if (pos < script.length) {
                System.arraycopy(script, pos, buffer, offset, Math.min(size, script.length - pos));
            }
            // pos grows past the end of script, and every read returns the full size, so the
            // microphone never runs dry.
            pos += size;
            return size;
        }
    }

    /** A microphone that can't be opened. */
    @Implements(AudioRecord.class)
    public static class DeadMicrophone {
        /**
         * Only getState is replaced; the recognizer must treat this state as a microphone it can't
         * open.
         */
        @Implementation
        protected int getState() {
            return AudioRecord.STATE_UNINITIALIZED;
        }
    }

    private static class Listener implements IRecognitionListener {
        /**
         * Synchronized because callbacks arrive on engine threads while the test thread reads the
         * list.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch begun = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Set only by the final callback. It holds a copy of the result list, or null for errors
         * and uploads.
         */
        List<RecognizerResult> results;

        @Override
        public void onBeginningOfSpeech() {
            events.add("begin");
            begun.countDown();
        }

        @Override
        public void onEndOfSpeech() {
            events.add("end");
        }

        @Override
        public void onVolumeChanged(int volume) {
        }

        @Override
        public void onError(int error) {
            // Errors, results, uploads and searches all end through finish. done counts only once,
            // so the first of them releases the waiting test.
            finish("error " + error, null);
        }

        @Override
        public void onResults(List<RecognizerResult> list) {
            finish("result " + list.get(0).rawtext, list);
        }

        @Override
        public void onPartialResults(List<RecognizerResult> list) {
        }

        @Override
        public void onUploadCustomData(String grammarId, int error) {
            // The grammar id is trimmed before it is recorded, and a null id is written as "null".
            finish("upload " + (grammarId == null ? null : grammarId.trim()) + " " + error, null);
        }

        @Override
        public void onSearchResults(List<RecognizerResult> list, int error) {
            finish("search " + error, list);
        }

        private void finish(String event, List<RecognizerResult> list) {
            results = list == null ? null : new ArrayList<RecognizerResult>(list);
            events.add(event);
            done.countDown();
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
