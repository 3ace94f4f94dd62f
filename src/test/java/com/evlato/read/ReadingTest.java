/*
 * Robolectric tests of the reading screen. The screen gets its text either from the PARAM_CONTENT
 * extra or, through an activity result, from the typing screen. Its player panel starts and stops
 * speech. The Tts helper observes speech by polling the engine or counting synthesizer tasks. Menu
 * calls are made straight on onPopupItemSelected, and the started screens are read back from the
 * shadow's queue of started intents. No state is kept in fields, so each test builds the
 * activities it needs.
 */
package com.evlato.read;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evlato.R;
import com.evlato.app.speech.TtsEngine;
import com.evlato.app.ui.activity.camera.CameraResultActivity;
import com.evlato.app.ui.activity.fanyi.FanyiActivity;
import com.evlato.app.ui.activity.more.TTSSetActivity;
import com.evlato.app.ui.activity.read.NewTextToReadActivity;
import com.evlato.app.ui.activity.read.ReadingActivity;
import com.evlato.app.ui.popup.menu.MenuIds;
import com.evlato.view.PlayerPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    /**
     * Takes the panel to be the last child of the rl_layout group. A view added after it would
     * make this cast fail in every test.
     */
    private static PlayerPanel panel(ReadingActivity activity) {
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.rl_layout);
        return (PlayerPanel) root.getChildAt(root.getChildCount() - 1);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aTextReadAloudPlaysAndStops() throws Exception {
        // 20 copies of a 12-character line make 240 characters, so the offsets 12 and 24 passed to
        // onProgress below are the bounds of the second copy.
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            content.append("春眠不觉晓，处处闻啼鸟。");
        }
        ReadingActivity activity = Robolectric.buildActivity(ReadingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReadingActivity.class)
                        .putExtra("PARAM_CONTENT", content.toString())).setup().get();
        assertEquals(content.toString(), text(activity, R.id.tv_content));
        panel(activity).performClick();
        assertTrue(panel(activity).isPlaying());
        // Speech starts on the engine's own threads, so Tts.speaking polls for up to three seconds
        // rather than reading isSpeaking once.
        assertTrue(Tts.speaking());
        // the spoken part is highlighted in the text that is read
        activity.onProgress(12, 24);
        // The highlight may only style the text: toString drops any spans, so the plain characters
        // must still equal the content.
        assertEquals(content.toString(), text(activity, R.id.tv_content));
        panel(activity).performClick();
        assertFalse(panel(activity).isPlaying());
        // No wait here: the second click is expected to have stopped the engine by the time it
        // returns.
        assertFalse(TtsEngine.getInstance().isSpeaking());
    }

    @Test
    public void aNewTextTypedComesBackAndIsRead() {
        ReadingActivity reading = Robolectric.setupActivity(ReadingActivity.class);
        // The popup and its view are passed as null, so the handler for position 2 may rely only
        // on the item id.
        reading.onPopupItemSelected(null, 2, MenuIds.NEW_TEXT, null);
        Intent typingIntent = shadowOf(reading).getNextStartedActivity();
        NewTextToReadActivity typing = Robolectric.buildActivity(NewTextToReadActivity.class, typingIntent).setup().get();
        ((EditText) typing.findViewById(R.id.edit_text_result)).setText("床前明月光");
        typing.findViewById(R.id.tv_right).performClick();
        assertTrue(typing.isFinishing());
        // Robolectric does not hand results back on its own. receiveResult passes the typing
        // screen's result code and intent to the reading screen, as if it had just finished.
        shadowOf(reading).receiveResult(typingIntent, shadowOf(typing).getResultCode(), shadowOf(typing).getResultIntent());
        assertEquals("床前明月光", text(reading, R.id.tv_content));
        // silence stops speech and empties the queue other screens may have filled. The short text
        // typed above must then add exactly one task to the synthesizer pool.
        long before = Tts.silence();
        panel(reading).performClick();
        assertEquals(before + 1, Tts.utterances());
    }

    @Test
    public void menuTwoOpensTheCameraTtsSettingsAndTranslateWithTheText() {
        ReadingActivity reading = Robolectric.buildActivity(ReadingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReadingActivity.class)
                        .putExtra("PARAM_CONTENT", "Good morning")).setup().get();
        reading.onPopupItemSelected(null, 2, MenuIds.CAMERA, null);
        // getNextStartedActivity removes each intent as it returns it, so each check sees only the
        // screen started by the call just before it.
        assertEquals(CameraResultActivity.class.getName(), shadowOf(reading).getNextStartedActivity().getComponent().getClassName());
        reading.onPopupItemSelected(null, 2, MenuIds.TTS_SETTINGS, null);
        assertEquals(TTSSetActivity.class.getName(), shadowOf(reading).getNextStartedActivity().getComponent().getClassName());
        reading.onPopupItemSelected(null, 2, MenuIds.TRANSLATE, null);
        // The translate screen is built from the very intent the reading screen started. The text
        // it shows is therefore what the reading screen put into that intent.
        FanyiActivity fanyi = Robolectric.buildActivity(FanyiActivity.class,
                shadowOf(reading).getNextStartedActivity()).setup().get();
        assertEquals("Good morning", text(fanyi, R.id.edit_text_fanyi));
    }
}
