/*
 * Drives the channel rank-list activity under Robolectric against a stub server whose address is
 * handed over in the evlato.server system property. Each test builds the activity for one channel
 * type with open, polls the adapter through waitForCount, which reuses HomeTest.waitFor, and reads
 * rows back with title. All tests of the class share one server, started before the first and
 * stopped after the last.
 */
package com.evlato.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evlato.R;
import com.evlato.app.ui.activity.webivew.PageHome.channel.ChannelActivity;
import com.evlato.data.model.ChannelInfo;
import com.evlato.stub.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

    static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The URL below is built from server.port() rather than from the 0 passed here, so no test
        // depends on a fixed port.
        server = StubServer.start(0);
        System.setProperty("evlato.server", "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Cleared after the class so later test classes do not inherit this server's address.
        System.clearProperty("evlato.server");
    }

    static RecyclerView open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelActivity.class).putExtra("PARAM_CHANNEL_TYPE", type);
        return (RecyclerView) Robolectric.buildActivity(ChannelActivity.class, intent).setup().get().findViewById(R.id.rv_warning);
    }

    static void waitForCount(final RecyclerView list, final int count) throws Exception {
        HomeTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        });
    }

    static String title(RecyclerView list, int position) {
        // Reads the adapter's data item, not a bound row view, so positions that are not laid out
        // still give a title.
        return ((ChannelInfo) ((BaseQuickAdapter) list.getAdapter()).getItem(position)).getTitle();
    }

    // 45 channels a category, "MIUI" in every 8th title from the 4th: pages of 20 keep 17, 18, 4.
    @Test
    public void rankListPagesLoadsMoreFiltersAndRefreshes() throws Exception {
        // Trace: titles 4, 12 and 20 fall in page one, 28 and 36 in page two, 44 in page three, so
        // 20-3=17, 17+18=35, 35+4=39.
        RecyclerView list = open(102);
        waitForCount(list, 17);
        assertEquals("新闻早知道 7-1", title(list, 0));
        for (int i = 0; i < 17; i++) {
            assertFalse(title(list, i).contains("MIUI"));
        }
        // Scrolling to the last loaded row asks for the next page; the new total shows it was
        // appended.
        list.scrollToPosition(16);
        waitForCount(list, 35);
        list.scrollToPosition(34);
        waitForCount(list, 39);

        // SwipeRefreshLayout keeps its listener in the private field mListener; reflection lets
        // the test call the same callback a swipe would.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        ((SwipeRefreshLayout) list.getParent()).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(list.getParent())).onRefresh();
        // Dropping from 39 back to 17 shows a refresh replaces all loaded rows with the first
        // page.
        waitForCount(list, 17);
    }

    @Test
    public void otherTypesUseCategoryNine() throws Exception {
        RecyclerView list = open(101);
        waitForCount(list, 17);
        assertEquals("新闻早知道 9-1", title(list, 0));
    }

    @Test
    public void offlineSaysSo() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the activity must report the error; idling the main looper lets
        // the posted toast show.
        shadowOf(cm).setActiveNetworkInfo(null);
        open(101);
        ShadowLooper.idleMainLooper();
        assertEquals("网络错误，请检查网络", ShadowToast.getTextOfLatestToast());
    }
}
