/*
 * Exercises the home activity end to end under Robolectric: its tab strip, the channel grid built
 * from the first configured channel type, taps, drag-and-drop onto the delete and add-to-desktop
 * targets, menus, back handling, incoming intents, headset broadcasts, clipboard speech and the
 * remote channel list. A stub server started once per class serves remote data, and
 * StubServer.channelList, a static field, overrides the served channel list until the @After
 * method resets it. The static helpers start, grid, titles, touch, drag and waitFor are shared
 * with other tests; waitFor also advances the main looper's clock so delayed work can run.
 */
package com.evlato.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlato.R;
import com.evlato.app.ui.activity.camera.CameraResultActivity;
import com.evlato.app.ui.activity.chat.ChatDetailActivity;
import com.evlato.app.ui.activity.fanyi.FanyiActivity;
import com.evlato.app.ui.activity.more.TTSSetActivity;
import com.evlato.app.ui.activity.read.ReadingActivity;
import com.evlato.app.ui.activity.webivew.WebViewActivity;
import com.evlato.app.ui.activity.webivew.WebviewHomeActivity;
import com.evlato.app.ui.activity.webivew.PageHome.channel.ChannelActivity;
import com.evlato.app.speech.PlaybackCallback;
import com.evlato.app.speech.TtsEngine;
import com.evlato.data.ChannelRepository;
import com.evlato.data.model.ChannelInfo;
import com.evlato.stub.StubServer;
import com.evlato.view.DragGrid;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    static StubServer server;
    /**
     * Channel type read in setUp from the first entry of home_webview_title_channel_types; the
     * grid and repository lookups all use it.
     */
    int type;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("evlato.server", "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("evlato.server");
    }

    @Before
    public void setUp() {
        // Integer.parseInt throws if that first array entry is not a decimal number, so the
        // resource must keep numeric strings.
        type = Integer.parseInt(RuntimeEnvironment.getApplication().getResources()
                .getStringArray(R.array.home_webview_title_channel_types)[0]);
    }

    @After
    public void serveBundledList() {
        // Runs after every test so a list set by one test is not served to the next.
        StubServer.channelList = null;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 100 times with 50 ms sleeps, about five seconds of real time; if the
        // condition already holds on the first call the loop body never runs.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            // the clock moves too, so delayed messages of background loopers (Picasso's batches) run
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // Re-checks once more so a timeout fails as an assertion instead of returning quietly.
        assertTrue(condition.call());
    }

    static DragGrid grid(WebviewHomeActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // The first pager page's fragment view is cast straight to DragGrid, so the grid must be
        // that fragment's root view.
        return (DragGrid) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
    }

    static List<String> titles(DragGrid grid) {
        List<String> titles = new ArrayList<>();
        // Stops one short of the adapter count because the last cell is the add cell, not a
        // channel; startsWithTabsAndSeededGrid checks that count is saved channels plus one.
        for (int i = 0; i < grid.getAdapter().getCount() - 1; i++) {
            titles.add(((ChannelInfo) grid.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    void save(String title, String url) {
        ChannelInfo channel = new ChannelInfo();
        channel.title = title;
        channel.url = url;
        channel.channelType = type;
        // Saves through the repository's storage before start, so the activity finds the channel
        // on load; only title, url and type are filled in.
        ChannelRepository.getInstance().getStorage().save(Arrays.asList(channel));
    }

    static WebviewHomeActivity start() {
        WebviewHomeActivity activity = Robolectric.buildActivity(WebviewHomeActivity.class).setup().get();
        // setup() leaves work posted to the main looper; idling it here lets the grid and tabs
        // finish loading before any assertion.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static void touch(View decor, int action, View target) {
        int[] loc = new int[2];
        target.getLocationOnScreen(loc);
        long now = SystemClock.uptimeMillis();
        // Events go to the decor view at the target's centre in screen coordinates, e.g. a 100x80
        // cell at (40, 200) is hit at (90, 240), so the window's own dispatch picks the receiving
        // view.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, action, loc[0] + target.getWidth() / 2f,
                loc[1] + target.getHeight() / 2f, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Long-presses cell `from` and drops it on `target`. */
    static void drag(WebviewHomeActivity activity, int from, View target) {
        DragGrid grid = grid(activity);
        View decor = activity.getWindow().getDecorView();
        touch(decor, MotionEvent.ACTION_DOWN, grid.getChildAt(from));
        // Advancing the clock past the long-press timeout plus 200 ms fires the long press that
        // starts the drag.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 200, TimeUnit.MILLISECONDS);
        // The channel tab view holding the delete and add-to-desktop targets must be showing once
        // the drag starts, or the drops below land nowhere.
        assertEquals(View.VISIBLE, activity.getChannelTabView().getVisibility());
        touch(decor, MotionEvent.ACTION_MOVE, target);
        touch(decor, MotionEvent.ACTION_UP, target);
    }

    @Test
    public void startsWithTabsAndSeededGrid() {
        WebviewHomeActivity activity = start();
        String[] titles = activity.getResources().getStringArray(R.array.home_webview_title_list);
        // The tab strip's first child is the container holding one TextView per configured title,
        // in the same order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.viewPagerStrip)).getChildAt(0);
        assertEquals(titles.length, tabs.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
        }
        List<ChannelInfo> saved = ChannelRepository.getInstance().getChannelDao().getChannels(type);
        assertFalse(saved.isEmpty());
        DragGrid grid = grid(activity);
        assertEquals(saved.size() + 1, grid.getAdapter().getCount());
        LinearLayout cell = (LinearLayout) grid.getChildAt(0);
        // Child 1 of a grid cell is its title TextView.
        assertEquals(saved.get(0).getTitle(), ((TextView) cell.getChildAt(1)).getText().toString());
    }

    @Test
    public void tapOpensChannelByUrl() {
        save("网页", "https://web.example/");
        save("聊天", "https://x.example/zhinengliaotian");
        WebviewHomeActivity activity = start();
        DragGrid grid = grid(activity);
        // Cells 0 and 1 are expected to be the two channels saved above, in save order.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://web.example/", web.getStringExtra("PARAM_URL"));
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // A URL containing zhinengliaotian opens the chat screen instead of the web view.
        assertEquals(ChatDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void channelAddedFromRankListShowsInGrid() throws Exception {
        WebviewHomeActivity home = start();
        DragGrid grid = grid(home);
        int last = grid.getAdapter().getCount() - 1;
        // The last cell is the add cell; it starts the rank list for a result, passing the grid's
        // channel type.
        grid.performItemClick(grid.getChildAt(last), last, last);
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(ChannelActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getIntExtra("PARAM_CHANNEL_TYPE", 0));

        // The rank list is built from the very intent the home activity sent, so it opens with the
        // same channel type.
        final ChannelActivity channels = Robolectric.buildActivity(ChannelActivity.class, intent).setup().get();
        final android.support.v7.widget.RecyclerView list =
                (android.support.v7.widget.RecyclerView) channels.findViewById(R.id.rv_warning);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both the adapter count and the child count are needed: data can arrive before
                // any row is laid out.
                return list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0;
            }
        });
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        // In a row, child 1 wraps the title as its first child and child 2 is the add button.
        String title = ((TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(0)).getText().toString();
        row.getChildAt(2).performClick();
        channels.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(channels).getResultCode());
        // The two activities are built separately, so the child's result intent is fed into the
        // home activity's onActivityResult by hand.
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, shadowOf(channels).getResultIntent());
        assertTrue(titles(grid).contains(title));
    }

    @Test
    public void dropOnDeleteRemovesChannelForGood() {
        // the served list no longer holds the channel either, or each start brings it back
        StubServer.channelList = "{\"data\":{\"apps\":{\"data\":[]}}}";
        WebviewHomeActivity activity = start();
        String first = titles(grid(activity)).get(0);
        // Dropping the first cell on the delete target must also hide the tab view, as asserted
        // below.
        drag(activity, 0, activity.getChannelTabView().getTextViewChannelDelete());
        assertFalse(titles(grid(activity)).contains(first));
        assertEquals(View.GONE, activity.getChannelTabView().getVisibility());
        activity.finish();
        // A fresh start reloads from storage, so the title's absence shows the deletion was
        // persisted.
        assertFalse(titles(grid(start())).contains(first));
    }

    @Test
    public void movesForwardAndBackSurviveRestart() {
        WebviewHomeActivity activity = start();
        List<String> expected = new ArrayList<>(titles(grid(activity)));
        drag(activity, 0, grid(activity).getChildAt(2));
        // Worked order: [A, B, C, D, E] becomes [B, C, A, D, E] once A is dropped on cell 2; the
        // next drop below moves E to cell 2, giving [B, C, E, A, D]. At least five channel cells
        // are needed.
        expected.add(2, expected.remove(0));
        assertEquals(expected, titles(grid(activity)));
        drag(activity, 4, grid(activity).getChildAt(2));
        expected.add(2, expected.remove(4));
        assertEquals(expected, titles(grid(activity)));
        activity.finish();
        // A restarted activity must show the same order, so each move was persisted.
        assertEquals(expected, titles(grid(start())));
    }

    @Test
    public void dropOnAddDeskPinsSeededChannelsWithUrl() throws Exception {
        WebviewHomeActivity activity = start();
        List<ChannelInfo> seeded = ChannelRepository.getInstance().getChannelDao().getChannels(type);
        // The seeded list starts with this channel, and pins are checked against the first two
        // seeded entries by URL.
        assertEquals("智能聊天", seeded.get(0).getTitle());
        final ShortcutManager shortcuts = activity.getSystemService(ShortcutManager.class);
        for (int i = 0; i < 2; i++) {
            final int pinned = i + 1;
            drag(activity, i, activity.getChannelTabView().getTextViewChannelAddDesk());
            // Pinning is waited for one drop at a time so the second drag starts only after the
            // first pin exists.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return shortcuts.getPinnedShortcuts().size() == pinned;
                }
            });
        }
        Map<String, ShortcutInfo> pins = new HashMap<>();
        for (ShortcutInfo pin : shortcuts.getPinnedShortcuts()) {
            pins.put(pin.getId(), pin);
        }
        for (int i = 0; i < 2; i++) {
            // Each shortcut's id is the channel URL, so the map finds it by URL.
            ShortcutInfo shortcut = pins.get(seeded.get(i).getUrl());
            assertEquals(seeded.get(i).getTitle(), shortcut.getShortLabel().toString());
            assertEquals(seeded.get(i).getUrl(), shortcut.getIntent().getDataString());
            // This is the action viewAndShortcutIntentsOpenWebView sends through onNewIntent to
            // open the web view.
            assertEquals("com.evlato.MainHomeActivity.action.Shortcut", shortcut.getIntent().getAction());
        }
    }

    @Test
    public void menuEntriesOpenTheirScreens() {
        WebviewHomeActivity activity = start();
        List<Class<?>> screens = Arrays.<Class<?>>asList(TTSSetActivity.class, ChatDetailActivity.class,
                FanyiActivity.class, CameraResultActivity.class, ReadingActivity.class);
        for (int i = 0; i < screens.size(); i++) {
            // The first pass opens the menu through onMenuOpened, later passes through the
            // right-hand title button; both show the same popup.
            if (i == 0) {
                activity.onMenuOpened(0, null);
            } else {
                activity.findViewById(R.id.tv_right).performClick();
            }
            ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            // Menu row i must open screens.get(i), so the list order follows the popup's row
            // order.
            menu.getChildAt(i).performClick();
            assertEquals(screens.get(i).getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        activity.findViewById(R.id.tv_back).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backOnceHintsTwiceMovesBack() {
        WebviewHomeActivity activity = start();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再按一次退出"));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The second press shows no further toast and still does not finish the activity.
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void viewAndShortcutIntentsOpenWebView() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://view.example/"));
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        // The manifest must route ACTION_VIEW for https links to the home activity.
        assertEquals(WebviewHomeActivity.class.getName(), resolved.activityInfo.name);
        ActivityController<WebviewHomeActivity> controller = Robolectric.buildActivity(WebviewHomeActivity.class, view).setup();
        Intent web = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://view.example/", web.getStringExtra("PARAM_URL"));
        // A shortcut intent arriving on a running activity takes the onNewIntent path and must
        // also start the web view with its URL.
        controller.newIntent(new Intent("com.evlato.MainHomeActivity.action.Shortcut", Uri.parse("https://short.example/")));
        assertEquals("https://short.example/", shadowOf(controller.get()).getNextStartedActivity().getStringExtra("PARAM_URL"));
    }

    @Test
    public void headsetPlugTurnsSpeakerOffAndUnplugOn() {
        WebviewHomeActivity activity = start();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // Idling delivers the broadcast to the receiver the activity registered; state 1 is
        // plugged, 0 unplugged.
        ShadowLooper.idleMainLooper();
        assertFalse(audio.isSpeakerphoneOn());
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        ShadowLooper.idleMainLooper();
        assertTrue(audio.isSpeakerphoneOn());
    }

    @Test
    public void copiedTextIsSpokenButNotLinks() throws Exception {
        ActivityController<WebviewHomeActivity> home = Robolectric.buildActivity(WebviewHomeActivity.class).setup();
        WebviewHomeActivity activity = home.get();
        final boolean[] began = {false};
        // The primary listener records whether playback began; the other callbacks are not needed.
        TtsEngine.getInstance().setPrimaryListener(new PlaybackCallback() {
            public void onPlayBegin() {
                began[0] = true;
            }

            public void onPlayCompleted(int code) {
            }

            public void onProgress(int begin, int end) {
            }

            public void onInterrupted() {
            }
        });
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "http://link.example/"));
        // The absence of speech cannot be polled for, so a fixed 300 ms wait plus a looper idle
        // gives it a chance to happen before asserting.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertFalse(began[0]);
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "你好"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return began[0];
            }
        });
        // a closed home screen speaks no more
        TtsEngine.getInstance().stop();
        // Taking the activity through pause, stop and destroy must also stop it reacting to
        // clipboard changes.
        home.pause().stop().destroy();
        began[0] = false;
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "再见"));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertFalse(began[0]);
    }

    static boolean holds(List<ChannelInfo> channels, String title) {
        for (ChannelInfo channel : channels) {
            // Compares as title.equals, so a channel with a null title does not throw, but the
            // title argument must not be null.
            if (title.equals(channel.getTitle())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startLoadsRemoteChannelListOnlyOnline() throws Exception {
        // The served list holds one channel of the current type, so once fetched it belongs to the
        // grid's channel list.
        StubServer.channelList = "{\"data\":{\"apps\":{\"data\":[{\"title\":\"远程频道\",\"url\":\"https://remote.example/\",\"channelType\":"
                + type + "}]}}}";
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so it can be restored after the offline half.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        WebviewHomeActivity offline = start();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // Offline, the grid still starts with the seeded channel and storage gains nothing.
        assertEquals("智能聊天", titles(grid(offline)).get(0));
        assertFalse(holds(ChannelRepository.getInstance().getChannelDao().getChannels(type), "远程频道"));
        offline.finish();

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The activity is finished right after starting; the poll below shows the fetch still
        // reaches storage.
        start().finish();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return holds(ChannelRepository.getInstance().getChannelDao().getChannels(type), "远程频道");
            }
        });
        // A fresh start reads the stored list, so the remote channel shows up in the grid.
        assertTrue(titles(grid(start())).contains("远程频道"));
    }
}
