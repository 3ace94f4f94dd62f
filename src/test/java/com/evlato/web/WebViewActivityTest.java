/*
 * Robolectric tests of the web reading screen, run with native graphics so that text layout is
 * measured. Before each test, a new WebProvider is set on the application and the screen is opened
 * on a fixed URL. page() always asks the provider's tab manager for the current tab, so after a
 * window opens or closes it follows the tab now in front. Reading is driven by giving the page's
 * JavaScript bridge a JSON array of text items, then watching the last evaluated script for
 * highlight calls. Speech reports from its own threads, so the main looper is idled by hand while
 * waiting.
 */
package com.evlato.web;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlato.R;
import com.evlato.app.SpeechApplication;
import com.evlato.app.speech.TtsEngine;
import com.evlato.app.ui.activity.webivew.WebViewActivity;
import com.evlato.app.ui.web.core.WebProvider;
import com.evlato.app.ui.web.page.WebPage;
import com.evlato.view.PlayerPanel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebViewActivityTest {
    /**
     * Set by open before each test, which also creates the provider that page() and web() read
     * from.
     */
    private WebViewActivity activity;

    @Before
    public void open() {
        // The provider is replaced before the activity is built, so the activity and its tabs use
        // this new provider.
        SpeechApplication app = SpeechApplication.getInstance();
        app.setWebProvider(new WebProvider(app));
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("PARAM_URL", "https://example.com/news");
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /**
     * Not cached: after a window opens or closes, the current tab changes, and callers must see
     * the new one.
     */
    private WebPage page() {
        return SpeechApplication.getInstance().getWebProvider().getTabsManager().getCurrentTab();
    }

    private ShadowWebView web() {
        return shadowOf(page().getWebView());
    }

    /**
     * Lets the main looper run until the page's last script contains text, tries times 100 ms at
     * most; the speech engine reports from its own threads.
     */
    private String runUntil(String text, int tries) throws InterruptedException {
        // Each try sleeps 100 ms and then idles the main looper, so that callbacks posted from
        // speech threads run. With 100 tries the wait is about 10 s. The last script is returned
        // even when the text never came, so callers can also check that something is absent.
        for (int i = 0; i < tries && !web().getLastEvaluatedJavascript().contains(text); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return web().getLastEvaluatedJavascript();
    }

    @Test
    public void readsThePageItemByItem() throws InterruptedException {
        assertEquals("https://example.com/news", web().getLastLoadedUrl());
        // The items are handed over as the JSON string a page script would send through the
        // bridge.
        page().getJavascriptBridge().onTextItems("[\"First item\",\"Second item\",\"Third item\"]");
        RelativeLayout root = activity.findViewById(R.id.rl_layout);
        PlayerPanel panel = (PlayerPanel) root.getChildAt(root.getChildCount() - 1);

        panel.performClick();
        // No wait for the first highlight: it is expected to be evaluated while the click is
        // handled.
        assertTrue(web().getLastEvaluatedJavascript().contains("highlight(\"First item\")"));
        assertTrue(runUntil("highlight(\"Second item\")", 100).contains("Second item"));
        // Stop while the second item is heard (a stop before its synthesis starts misses it).
        for (int i = 0; i < 100 && !TtsEngine.getInstance().isSpeaking(); i++) {
            Thread.sleep(10);
        }
        panel.performClick();
        assertFalse(panel.isPlaying());
        // 30 tries, about 3 s: the third item must never be highlighted after the stop.
        assertFalse(runUntil("Third item", 30).contains("Third item"));
    }

    @Test
    public void theScreenIsKeptOnOnlyWhileThePageIsInFront() {
        // A second screen on the same intent. getLatestWakeLock returns the lock created most
        // recently, which is the second screen's.
        ActivityController<WebViewActivity> second = Robolectric.buildActivity(WebViewActivity.class, activity.getIntent()).setup();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // Leaving the foreground must release the lock, and coming back through restart and resume
        // must take it again.
        second.pause().stop();
        assertFalse(lock.isHeld());
        second.restart().resume();
        assertTrue(lock.isHeld());
    }

    @Test
    public void backGoesBackInThePageThenCloses() {
        // While the web view can go back, Back steps back once inside the page and keeps the
        // screen open. Only when it can't does Back finish the screen.
        web().setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web().getGoBackInvocations());
        assertFalse(activity.isFinishing());

        web().setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewWindowOpensAPageThatClosesBackToTheFirst() {
        WebPage first = page();
        // The transport belongs to the first web view, and its message targets the main looper.
        // onCreateWindow is called with isDialog false and isUserGesture true, and the new page's
        // web view must be placed in the transport.
        WebView.WebViewTransport transport = first.getWebView().new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        shadowOf(first.getWebView()).getWebChromeClient().onCreateWindow(first.getWebView(), false, true, message);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(page().getWebView(), transport.getWebView());
        // Two back stack entries, one for the first page and one for the window.
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());

        // Back with a window open pops the window's entry instead of finishing the screen.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertSame(first, page());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void afterANewWindowClosesPlayReadsTheFirstPage() throws InterruptedException {
        WebPage first = page();
        first.getJavascriptBridge().onTextItems("[\"First item\",\"Second item\"]");
        WebView.WebViewTransport transport = first.getWebView().new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        shadowOf(first.getWebView()).getWebChromeClient().onCreateWindow(first.getWebView(), false, true, message);
        shadowOf(Looper.getMainLooper()).idle();
        // The window gets items of its own. Once it closes, only the first page's two items may be
        // read.
        page().getJavascriptBridge().onTextItems("[\"Window item\"]");
        // the window closes while it is still loading
        shadowOf(page().getWebView()).getWebChromeClient().onProgressChanged(page().getWebView(), 5);
        shadowOf(page().getWebView()).getWebChromeClient().onCloseWindow(page().getWebView());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, page());

        RelativeLayout root = activity.findViewById(R.id.rl_layout);
        PlayerPanel panel = (PlayerPanel) root.getChildAt(root.getChildCount() - 1);
        // Play reads the first page's items; this loop then waits up to about 10 s for the panel
        // to stop by itself after the last item.
        panel.performClick();
        assertTrue(panel.isPlaying());
        assertTrue(runUntil("highlight(\"Second item\")", 100).contains("Second item"));
        for (int i = 0; i < 100 && panel.isPlaying(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(panel.isPlaying());
    }

    @Test
    public void aLongTitleStaysOnOneLineBetweenTheButtons() {
        // The path is 200 'a' characters, built by replacing the zero chars of a new array. The
        // empty title passed next leaves the shown title to whatever page().getTitle() derives.
        page().load("https://example.com/" + new String(new char[200]).replace('\0', 'a'), null);
        shadowOf(page().getWebView()).getWebChromeClient().onReceivedTitle(page().getWebView(), "");
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = activity.findViewById(R.id.tv_title);
        assertEquals(page().getTitle(), title.getText().toString());
        assertEquals(1, title.getLineCount());
        assertTrue(title.getLayout().getEllipsisCount(0) > 0);
        assertTrue(title.getLeft() >= activity.findViewById(R.id.tv_back).getRight());
        assertTrue(title.getRight() <= activity.findViewById(R.id.tv_right).getLeft());
    }
}
