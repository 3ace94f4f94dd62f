package com.iflytek.ops;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.iflytek.business.operation.entity.AboutInfo;
import com.iflytek.business.operation.entity.AppConfig;
import com.iflytek.business.operation.entity.BasicInfo;
import com.iflytek.business.operation.entity.LoginInfo;
import com.iflytek.business.operation.entity.NetworkSkinInfo;
import com.iflytek.business.operation.entity.News;
import com.iflytek.business.operation.entity.UpdateInfo;
import com.iflytek.business.operation.entity.UpdateType;
import com.iflytek.business.operation.impl.OperationRequestManager;
import com.iflytek.business.operation.impl.URLParams;
import com.iflytek.business.operation.interfaces.OperationInfo;
import com.iflytek.business.operation.listener.OnOperationResultListener;
import com.iflytek.util.system.BaseEnvironment;
import com.iflytek.util.system.SimInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.GregorianCalendar;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OperationRequestManagerTest {
    private OpsServer server;
    private OperationRequestManager manager;
    private final LinkedBlockingQueue<Object[]> results = new LinkedBlockingQueue<Object[]>();

    @Before
    public void setUp() throws Exception {
        server = OpsServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        BaseEnvironment environment = new BaseEnvironment();
        environment.networkConnectionChange(context, new SimInfoManager(context));
        manager = new OperationRequestManager(new OnOperationResultListener() {
            @Override
            public void onResult(int errorCode, OperationInfo info, long requestId, int type) {
                results.add(new Object[] {errorCode, info, requestId});
            }
        }, environment, new AppConfig(context), server.url("/ops"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private OperationInfo await(long id) throws InterruptedException {
        Object[] result = results.poll(10, TimeUnit.SECONDS);
        assertEquals(0, result[0]);
        assertEquals(id, result[2]);
        return (OperationInfo) result[1];
    }

    @Test
    public void registeredUserLogsInOthersDoNot() throws Exception {
        assertTrue(((BasicInfo) await(manager.register("ann", "pw", "ann@example.com"))).isSuccessful());
        LoginInfo login = (LoginInfo) await(manager.login("ann", "pw"));
        assertTrue(login.isSuccessful());
        assertEquals("sid-ann", login.getSid());
        assertNull(await(manager.login("bob", "pw")));
    }

    @Test
    public void repliesArriveAsEntities() throws Exception {
        server.latestVersion = "99.1";
        UpdateInfo update = (UpdateInfo) await(manager.checkVersion());
        assertEquals(UpdateType.Recommend, update.getUpdateType());
        assertEquals("99.1", update.getUpdateVersion());
        server.latestVersion = "0.1";
        assertEquals(UpdateType.NoNeed, ((UpdateInfo) await(manager.checkVersion())).getUpdateType());

        AboutInfo about = (AboutInfo) await(manager.getAboutInfo("20260101", "en"));
        assertEquals("About (en)", about.getTitle());
        assertEquals("20260101", about.getTime());

        NetworkSkinInfo skins = (NetworkSkinInfo) await(manager.getMoreSkinInfo("0"));
        assertEquals(2, skins.getTotal());
        assertEquals(2, skins.getSkinInfoList().size());
        assertEquals("skin2.zip", skins.getSkinInfoList().get(1).getFileName());
        assertEquals(2, skins.getSkinInfoList().get(1).getId());
        assertFalse(((NetworkSkinInfo) await(manager.getMoreSkinInfo("9"))).isSuccessful());

        News news = (News) await(manager.getNews("sport,tech", 1, ""));
        assertTrue(news.mStatus);
        assertEquals("News of tech", news.mTitleList.get(1));
        assertEquals("Body of sport", news.mContentList.get(0));
    }

    @Test
    public void dateParamCarriesTheGivenDate() {
        URLParams params = new URLParams();
        params.addDateParam("d", new GregorianCalendar(2020, 0, 2, 3, 4, 5).getTime());
        assertEquals("http://h/?d=2020-01-02+03%3A04%3A05", params.getURLGetParams("http://h/"));
    }

    @Test
    public void feedbackCarriesTheRecording() throws Exception {
        File record = File.createTempFile("feedback", ".pcm");
        byte[] audio = new byte[3000];
        for (int i = 0; i < audio.length; i++) {
            audio[i] = (byte) (i * 7);
        }
        FileOutputStream out = new FileOutputStream(record);
        out.write(audio);
        out.close();
        assertTrue(((BasicInfo) await(manager.feedBackRecord(1, "too quiet", "me", record.getPath()))).isSuccessful());
        assertEquals("feedback", server.lastCommand);
        assertTrue(server.lastRequestXml.contains("<info>too quiet</info>"));
        assertArrayEquals(audio, server.lastExtraData);
    }

    @Test
    public void cancelStopsARequest() throws Exception {
        server.delayMs = 1500;
        manager.login("ann", "pw");
        while (server.lastCommand == null) {
            Thread.sleep(10);
        }
        manager.cancel();
        assertNull(results.poll(3, TimeUnit.SECONDS));
    }
}
