/*
 * Robolectric tests that drive the chat screen and its profile screens through their views, as a
 * user would. Before each test the stored singletons are reset, and the evlato.server property is
 * pointed at a fresh StubServer. Bytes written to any AudioTrack are counted to tell that a reply
 * was spoken. Replies arrive off the main thread, so list checks go through await, which idles the
 * main looper and also compares the stored message count for person 1. Results between activities
 * are handed back with receiveResult.
 */
package com.evlato.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;

import com.evlato.R;
import com.evlato.api.chat.ChatManager;
import com.evlato.api.chat.ChatRequestCallback;
import com.evlato.app.avatar.AvatarCatalog;
import com.evlato.app.avatar.ShortcutStore;
import com.evlato.app.speech.TtsQueueHelper;
import com.evlato.app.ui.activity.chat.AvatarChoseActivity;
import com.evlato.app.ui.activity.chat.ChatDetailActivity;
import com.evlato.app.ui.activity.chat.PersonInfoActivity;
import com.evlato.db.ChatDatabase;
import com.evlato.db.DatabaseManager;
import com.evlato.stub.StubServer;
import com.evlato.util.BitmapUtils;
import com.evlato.util.ImageLoader;
import com.evlato.util.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Total PCM bytes written to any AudioTrack during the test; a value above zero means speech
     * was played.
     */
    private final AtomicInteger pcm = new AtomicInteger();
    private final ShadowAudioTrack.OnAudioDataWrittenListener counter = new ShadowAudioTrack.OnAudioDataWrittenListener() {
        @Override
        public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
            pcm.addAndGet(data.length);
        }
    };
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test has a fresh application (files, preferences): forget the stores bound to the last one.
        for (Class<?> c : new Class<?>[]{DatabaseManager.class, ShortcutStore.class}) {
            // Both classes must keep a static field named instance; otherwise getDeclaredField
            // throws, and every test fails in setup.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // On the first test the field is null, and null is not an instance of anything, so
            // nothing is closed; an existing store is closed before it is dropped.
            if (f.get(null) instanceof AutoCloseable) {
                ((AutoCloseable) f.get(null)).close();
            }
            f.set(null, null);
        }
        server = StubServer.start(0);
        System.setProperty("evlato.server", "http://127.0.0.1:" + server.port());
        // The listener list in ShadowAudioTrack is static, so the listener is removed again in
        // tearDown to keep listeners from piling up across tests.
        ShadowAudioTrack.addAudioDataListener(counter);
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(counter);
        server.stop();
    }

    /**
     * setup() runs create, start, postCreate and resume and makes the activity visible, so the
     * list and its greeting are in place when it returns.
     */
    private ChatDetailActivity open() {
        return Robolectric.buildActivity(ChatDetailActivity.class).setup().get();
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.xListView);
    }

    /**
     * The adapter builds a new row with no view to recycle, so the text read is what the adapter
     * holds now, even for rows that are off screen.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(ListView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.speech_content)).getText().toString();
    }

    private static void send(Activity a, String text) {
        ((EditText) a.findViewById(R.id.edit_text_input)).setText(text);
        a.findViewById(R.id.text_view_send).performClick();
    }

    // Runs the main looper until the chat shows n rows (answers come from other threads)
    private static void await(ListView list, int n) throws InterruptedException {
        // The loop runs at most 500 rounds of 10 ms, about 5 seconds, before the count is
        // asserted.
        for (int i = 0; i < 500 && list.getAdapter().getCount() != n; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(n, list.getAdapter().getCount());
        // Shown rows must equal the messages stored for person 1, so a row that exists only on
        // screen or only in the database fails.
        assertEquals(n, ChatDatabase.getInstance().getMessages(1).size());
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly;
     * returns null when there is none.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void twoQuestionsAreAnsweredStoredAndSpoken() throws Exception {
        ChatDetailActivity a = open();
        ListView list = list(a);
        assertEquals(1, list.getAdapter().getCount()); // the robot's greeting
        send(a, "你好");
        // Each question adds its own row and the answer's: the greeting plus 2 makes 3, and the
        // second question brings it to 5.
        await(list, 3);
        send(a, "今天星期几");
        await(list, 5);
        assertEquals("你好", text(list, 1));
        // The expected answer quotes the question and counts its characters: 你好 has 2, 今天星期几 has
        // 5; row 3 is the second question.
        assertEquals("你说的是“你好”，一共2个字", text(list, 2));
        assertEquals("你说的是“今天星期几”，一共5个字", text(list, 4));
        // Audio may start after the answer is shown, so this waits up to about 5 seconds for PCM
        // bytes.
        for (int i = 0; i < 500 && pcm.get() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(pcm.get() > 0);
    }

    @Test
    public void emptyInputShowsHintAndSendsNothing() {
        ChatDetailActivity a = open();
        a.findViewById(R.id.text_view_send).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // Only the greeting is stored, so nothing was sent.
        assertEquals(1, ChatDatabase.getInstance().getMessages(1).size());
        ((EditText) a.findViewById(R.id.edit_text_input)).setText("x");
        // Typing text swaps the menu button for the send button.
        assertEquals(View.VISIBLE, a.findViewById(R.id.text_view_send).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.text_view_menu).getVisibility());
    }

    // The platform's geocoding service, answering for one place
    @Implements(Geocoder.class)
    public static class HangzhouGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The coordinates and maxResults are ignored and this one address is always returned;
            // its locality and first address line are what the answers are checked against.
            Address address = new Address(Locale.CHINA);
            address.setLocality("杭州市");
            address.setAddressLine(0, "浙江省杭州市西湖区");
            return Arrays.asList(address);
        }
    }

    @Test
    @Config(shadows = HangzhouGeocoder.class)
    public void weatherAnswersForTheDevicesCity() throws Exception {
        // Permission is granted and GPS is enabled with a current last-known fix, so the app has a
        // position to geocode.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(30.27);
        location.setLongitude(120.15);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        ChatDetailActivity a = open();
        send(a, "天气预报");
        await(list(a), 3);
        // The stored question is the city put before the typed text.
        assertEquals("杭州市天气预报", text(list(a), 1));
        assertEquals("杭州市今天晴，适合出门", text(list(a), 2));
        send(a, "我的位置");
        await(list(a), 5);
        // Row 4 answers the second question with the geocoder's first address line.
        assertEquals("浙江省杭州市西湖区", text(list(a), 4));
    }

    @Test
    public void timeAnswersLocallyWhenOffline() throws Exception {
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ChatDetailActivity a = open();
        send(a, "现在时刻");
        await(list(a), 3);
        // Only a non-empty answer is checked, since its text depends on the clock.
        assertTrue(text(list(a), 2).length() > 0);
    }

    @Test
    public void historyShowsAfterRestart() throws Exception {
        ActivityController<ChatDetailActivity> first = Robolectric.buildActivity(ChatDetailActivity.class).setup();
        send(first.get(), "你好");
        await(list(first.get()), 3);
        // The first activity is paused, stopped and destroyed before the second opens, so the
        // three rows must come from storage.
        first.pause().stop().destroy();
        ListView list = list(open());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("你好", text(list, 1));
        assertNotNull(((TextView) row(list, 1).findViewById(R.id.speech_time)).getText());
    }

    @Test
    public void menuCopiesAndDeletesAMessage() throws Exception {
        ChatDetailActivity a = open();
        ListView list = list(a);
        send(a, "你好");
        await(list, 3);
        // Copy runs before delete, because deleting removes row 1; each pass long-presses the
        // question row and clicks the named item in the latest popup.
        for (String item : new String[]{"复制", "删除"}) {
            list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            find(popup.getContentView(), item).performClick();
        }
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("你好", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Deleting the question leaves the greeting and the answer, which moves up to row 1.
        await(list, 2);
        assertEquals("你说的是“你好”，一共2个字", text(list, 1));
    }

    @Test
    public void newShortcutShowsAndSends() throws Exception {
        ChatDetailActivity a = open();
        a.findViewById(R.id.text_view_menu).performClick();
        // Idling 100 ms lets delayed posts from opening the menu run before the pager is searched.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View pager = a.findViewById(R.id.pager_splash_ad);
        // 讲笑话 is a shortcut that is there before any shortcut is added.
        assertNotNull(find(pager, "讲笑话"));
        find(pager, "+").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_title2)).setText("成语");
        ((EditText) dialog.findViewById(R.id.dialog_question)).setText("成语接龙");
        // The dialog takes a title, which labels the shortcut, and a question, which is what gets
        // sent.
        dialog.findViewById(R.id.dialog_ok_button).performClick();
        find(pager, "成语").performClick();
        await(list(a), 3);
        // The sent row holds the question 成语接龙, not the title 成语.
        assertEquals("成语接龙", text(list(a), 1));
    }

    @Test
    public void voiceAndAvatarChosenOnProfileShowOnChat() throws Exception {
        ChatDetailActivity a = open();
        // Tapping the robot's avatar on the greeting row starts the profile for a result.
        row(list(a), 0).findViewById(R.id.speech_ambassador_id).performClick();
        Intent toProfile = shadowOf(a).getNextStartedActivityForResult().intent;
        PersonInfoActivity p = Robolectric.buildActivity(PersonInfoActivity.class, toProfile).setup().get();

        p.findViewById(R.id.ll_yuyan).performClick();
        // The third voice, index 2, is chosen; both the helper's robot index and the shown label
        // must reflect it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(2, TtsQueueHelper.getInstance().getRobotIndex());
        assertEquals(p.getResources().getStringArray(R.array.tts_person_list_name)[2],
                ((TextView) p.findViewById(R.id.text_view_person_language_info)).getText().toString());

        p.findViewById(R.id.layout_person_avatar).performClick();
        // Item 0 of the avatar dialog starts the avatar chooser.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent toAvatars = shadowOf(p).getNextStartedActivityForResult().intent;
        AvatarChoseActivity c = Robolectric.buildActivity(AvatarChoseActivity.class, toAvatars).setup().get();
        ViewGroup firstRow = (TableRow) ((ViewGroup) c.findViewById(R.id.popup_grid_layout)).getChildAt(0);
        firstRow.getChildAt(1).performClick(); // avatar 2
        // Results go back in the order a device would deliver them: the chooser's to the profile,
        // then, after the profile's back button, the profile's to the chat.
        shadowOf(p).receiveResult(toAvatars, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        p.findViewById(R.id.tv_back).performClick();
        shadowOf(a).receiveResult(toProfile, Activity.RESULT_OK, shadowOf(p).getResultIntent());

        ImageView avatar = (ImageView) row(list(a), 0).findViewById(R.id.speech_ambassador_id);
        // The greeting row's avatar must now be drawn from the resource id of avatar 2.
        assertEquals(AvatarCatalog.getInstance().getAvatarId(2), shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void clearingEmptiesTheHistory() throws Exception {
        ChatDetailActivity a = open();
        send(a, "你好");
        await(list(a), 3);
        row(list(a), 0).findViewById(R.id.speech_ambassador_id).performClick();
        Intent toProfile = shadowOf(a).getNextStartedActivityForResult().intent;
        PersonInfoActivity p = Robolectric.buildActivity(PersonInfoActivity.class, toProfile).setup().get();
        p.findViewById(R.id.text_view_person_chat_list_clear).performClick();
        // Clearing needs the confirm dialog's OK; the profile's result is then delivered to the
        // chat.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_button).performClick();
        shadowOf(a).receiveResult(toProfile, Activity.RESULT_OK, shadowOf(p).getResultIntent());
        // Zero rows and zero stored messages, so the greeting is removed as well.
        await(list(a), 0);
    }

    @Test
    public void audioIconStepsVolumeAndBackgroundComesFromPreferences() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The background preference is set before the activity opens, so the activity reads it
        // during creation.
        PrefsUtils.putString("ChatBGPath", BitmapUtils.save(bitmap, "bg.jpg"));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Music volume starts at 0, and one click on the audio icon must bring it to 2.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        ChatDetailActivity a = open();
        assertTrue(a.findViewById(R.id.ll_all).getBackground() instanceof BitmapDrawable);
        a.findViewById(R.id.text_view_audio_icon).performClick();
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aReplyCutOffPartwayStillAnswers() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The answer goes into an array slot so the anonymous listener can write to it.
        final String[] answer = new String[1];
        ChatRequestCallback.getInstance().ask("你好", new ChatManager.ChatListener() {
            public void onSuccess(String response) { answer[0] = response; }
            public void onError(String msg) { }
        });
        // The body stops inside the closing tag of Response, after Content has closed.
        final Response<ResponseBody> reply = Response.success(ResponseBody.create(MediaType.parse("text/xml"),
                "<Response><Type>1</Type><Content>你好</Content></"));
        // The callback runs on its own daemon thread, so a hang on the cut-off body fails the test
        // after the 5-second join instead of stalling it.
        Thread parse = new Thread(new Runnable() {
            public void run() { ChatRequestCallback.getInstance().onResponse(null, reply); }
        });
        parse.setDaemon(true);
        parse.start();
        parse.join(5000);
        assertFalse(parse.isAlive());
        // The listener must get the text of Content even though the body is cut off.
        assertEquals("你好", answer[0]);
    }

    @Test
    public void profileKeepsTheBackgroundGivesItsResultOnBackAndIgnoresACancelledCrop() throws Exception {
        // The profile is opened for person 1 directly, without the chat screen.
        PersonInfoActivity p = Robolectric.buildActivity(PersonInfoActivity.class, new Intent().putExtra("PersonId", 1L)).setup().get();
        final String bg = BitmapUtils.save(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "bg.jpg");
        Uri picked = Uri.parse("content://gallery/images/7");
        // Any query on the picked URI returns a cursor whose every column holds the saved bitmap's
        // path, so resolving the pick gives bg.
        shadowOf(app.getContentResolver()).setCursor(picked, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String name) { return 0; }
            public String getString(int column) { return bg; }
            public void close() { }
        });
        p.findViewById(R.id.text_view_person_chat_bg).performClick();
        // The pick is returned to the request the background button started.
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        p.findViewById(R.id.layout_person_avatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The avatar result carries the change flag and the resource id of avatar 2.
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("mIsAvatarChanged", true).putExtra("iconDrawable", AvatarCatalog.getInstance().getAvatarId(2)));
        // The background link must be the picked file's path; the cover is noted here to compare
        // after the cancelled crop.
        assertEquals(bg, DatabaseManager.getInstance().getPerson(1).getLink());
        String cover = DatabaseManager.getInstance().getPerson(1).getCoverUrl();

        // A photo is shot, then its crop is cancelled while an older crop lies in the crop file
        p.findViewById(R.id.layout_person_avatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Item 2 leads to a photo result with a bitmap in data, after which the profile asks for a
        // crop whose output extra names the crop file.
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        Intent crop = shadowOf(p).getNextStartedActivityForResult().intent;
        File old = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        old.getParentFile().mkdirs();
        // An older JPEG is written to the crop file before the crop is cancelled.
        FileOutputStream out = new FileOutputStream(old);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(p).receiveResult(crop, Activity.RESULT_CANCELED, null);
        // The cancelled crop must leave the cover unchanged, even though a readable image sits in
        // the crop file.
        assertEquals(cover, DatabaseManager.getInstance().getPerson(1).getCoverUrl());

        p.onBackPressed();
        // Back press must return a result flagging the background change; the extra key is spelled
        // mBackgroudChanged.
        assertTrue(shadowOf(p).getResultIntent().getBooleanExtra("mBackgroudChanged", false));
    }

    /**
     * Native graphics mode gives bitmaps real pixels and real compressed sizes.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imagesLoadWithoutLeakingFilesAndLargeOnesCompressUnderOneMegabyte() {
        Bitmap noise = Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888);
        // The seed makes the noise the same on every run; 700×700 pixels take 700×700×4 =
        // 1,960,000 bytes raw and compress poorly.
        Random random = new Random(1);
        for (int y = 0; y < 700; y++) {
            for (int x = 0; x < 700; x++) {
                noise.setPixel(x, y, random.nextInt());
            }
        }
        // The bound is 1025×1024 = 1,049,600 bytes, 1024 bytes above one mebibyte.
        assertTrue(BitmapUtils.compressToBytes(noise).length <= 1025 * 1024);

        String path = BitmapUtils.save(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "bg.jpg");
        assertNotNull(ImageLoader.loadDrawableFromPath(path));
        // /proc/self/fd lists the process's open descriptors on Linux. After 50 loads fewer than
        // 20 new ones may remain, so each load must release its file.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 50; i++) {
            ImageLoader.loadDrawableFromPath(path);
        }
        assertTrue(new File("/proc/self/fd").list().length - open < 20);
    }
}
