/*
 * Tests the camera reading screen and its result parser under Robolectric with native graphics, so
 * drawn bitmaps hold real pixels. photo renders words into a bitmap; recognize presses a button,
 * answers the started photo request with that image, lets Net.answer() run and reads the result
 * text. The main test runs both the camera and the picker path through each engine, and the parser
 * test covers success replies without an item list.
 */
package com.evlato.read;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.widget.TextView;

import com.evlato.R;
import com.evlato.app.speech.OcrResultParser;
import com.evlato.app.ui.activity.camera.CameraResultActivity;
import com.evlato.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraOcrTest {

    private static Bitmap photo(String words) {
        // Black text at size 52 on a 420x120 white bitmap, baseline at y=80 from x=20, so a short
        // line fits inside.
        Bitmap bitmap = Bitmap.createBitmap(420, 120, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(52);
        canvas.drawText(words, 20, 80, paint);
        return bitmap;
    }

    /** Taps the button, answers the photo request with data and waits for the engine's answer. */
    private static String recognize(CameraResultActivity activity, int button, Intent data) throws Exception {
        activity.findViewById(button).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The request answered is the one the button just started, with RESULT_OK and the given
        // data.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, data);
        Net.answer();
        return ((TextView) activity.findViewById(R.id.tv_result)).getText().toString();
    }

    @Test
    public void printedWordsComeBackThroughEachEngineAndAreRead() throws Exception {
        StubServer server = Net.start();
        try {
            // The picker path reads from a file URI, so the image is first written to a temporary
            // PNG at full quality.
            File file = File.createTempFile("photo", ".png");
            FileOutputStream out = new FileOutputStream(file);
            photo("READ ME 42").compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            CameraResultActivity activity = Robolectric.setupActivity(CameraResultActivity.class);
            TextView engine = (TextView) activity.findViewById(R.id.tv_right);
            long before = Tts.silence();
            // The engine label cycles through three names; clicking it after each round moves on,
            // and three clicks bring it back to the first.
            for (String name : new String[]{"百度", "阿里云", "优图"}) {
                assertEquals(name, engine.getText().toString());
                assertEquals("HELLO 123\n", recognize(activity, R.id.tv_take_photo,
                        new Intent().putExtra("data", photo("HELLO 123"))));
                assertEquals("READ ME 42\n", recognize(activity, R.id.tv_pick_photo,
                        new Intent().setData(Uri.fromFile(file))));
                engine.performClick();
            }
            assertEquals("百度", engine.getText().toString());
            // Six utterances: two recognitions for each of three engines, each result read aloud
            // once.
            assertEquals(before + 6, Tts.utterances());
            assertEquals("没有识别到文字", recognize(activity, R.id.tv_take_photo,
                    new Intent().putExtra("data", photo(""))));
            // An empty photo shows the no-text message and reads nothing aloud.
            assertEquals(before + 6, Tts.utterances());
            file.delete();
        } finally {
            server.stop();
        }
    }

    @Test
    public void aSuccessWithoutItsListGivesAnEmptyList() {
        // Each parser returns an empty list, not null, when a success code comes without its list.
        assertTrue(OcrResultParser.parseItemsResult("{\"errorcode\":0}").items.isEmpty());
        assertTrue(OcrResultParser.parseWordsResult("{\"errno\":0}").items.isEmpty());
    }
}
