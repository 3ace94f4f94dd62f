package com.iflytek.ops;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.iflytek.http.factory.HttpRequestFactory;
import com.iflytek.http.interfaces.HttpDownload;
import com.iflytek.http.listener.OnHttpDownloadListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpDownloadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private OpsServer server;
    private final byte[] data = new byte[20000];
    private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
    private final List<long[]> progress = new CopyOnWriteArrayList<long[]>();
    private String path;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = OpsServer.start(0);
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i % 251);
        }
        server.putFile("data.bin", data);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts a download into the folder; returns the error code, or 0 when it finished. */
    private int download(String name, String target) throws InterruptedException {
        HttpDownload download = HttpRequestFactory.newDownloadRequestInstance(1, 1000, 1000, null);
        download.setOnHttpDownloadListener(new OnHttpDownloadListener() {
            @Override
            public void onStart(long totalLength, String mimeType, String filePath, String eTag, HttpDownload d) {
                path = filePath;
            }

            @Override
            public void onProgress(long bytesDownloaded, int percent, HttpDownload d) {
                progress.add(new long[]{bytesDownloaded, percent});
            }

            @Override
            public void onFinish(HttpDownload d) {
                events.add(0);
            }

            @Override
            public void onError(int errorCode, HttpDownload d) {
                events.add(errorCode);
            }
        });
        download.start(server.url("/files/" + name), target, null);
        Object event = null;
        for (int i = 0; i < 200 && event == null; i++) {
            // the clock that paces the progress reports moves on as well
            ShadowSystemClock.advanceBy(Duration.ofMillis(400));
            event = events.poll(50, TimeUnit.MILLISECONDS);
        }
        return (Integer) event;
    }

    @Test
    public void downloadCompletes() throws Exception {
        assertEquals(0, download("data.bin", folder.getRoot() + "/new.bin"));
        assertEquals(new File(folder.getRoot(), "data.bin").getPath(), path);
        assertArrayEquals(data, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void movedFileIsFetchedFromItsNewPlace() throws Exception {
        server.moveFile("old.bin", "data.bin");
        assertEquals(0, download("old.bin", folder.getRoot() + "/new.bin"));
        assertArrayEquals(data, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void slowDownloadReportsRisingPercentages() throws Exception {
        server.putFile("big.bin", new byte[30000]);
        server.fileChunkDelayMs = 200;
        assertEquals(0, download("big.bin", folder.getRoot() + "/new.bin"));
        assertTrue(progress.size() > 1);
        for (int i = 0; i < progress.size(); i++) {
            assertEquals(progress.get(i)[0] * 100 / 30000, progress.get(i)[1]);
            assertTrue(i == 0 || progress.get(i)[1] > progress.get(i - 1)[1]);
        }
        assertTrue(progress.get(progress.size() - 1)[1] >= 80);
    }

    @Test
    public void cutDownloadResumes() throws Exception {
        server.cutNextDownload(7000);
        assertEquals(803, download("data.bin", folder.getRoot() + "/new.bin"));
        File partial = new File(path);
        assertEquals(7000, partial.length());
        assertEquals(0, download("data.bin", partial.getPath()));
        assertArrayEquals(data, Files.readAllBytes(partial.toPath()));
    }

    @Test
    public void missingFileReportsItsCode() throws Exception {
        assertEquals(803, download("gone.bin", folder.getRoot() + "/new.bin"));
    }
}
