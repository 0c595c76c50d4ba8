/*
 * Tests the feed loader on its own against a bare MockWebServer, with the platform Application in
 * place of the app's, so none of the app's startup code runs. Each test queues raw JSON, refreshes
 * through refreshAndWait and checks what the Recorder listener heard and what the loader now
 * holds.
 */
package com.mx.welvilor.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mx.welvilor.base.DataList;
import com.mx.welvilor.utils.HttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FeedLoaderTest {

    private final MockWebServer server = new MockWebServer();
    private final Recorder recorder = new Recorder();
    /**
     * The loader comes from getInstance in every setUp, and tearDown removes the recorder
     * registered here, so it is not called after its test.
     */
    private FeedLoader loader;

    /**
     * done is set by both onLoaded and onError and is what refreshAndWait polls; onLoading is
     * ignored.
     */
    static class Recorder implements DataList.DataListener {
        int loaded;
        Throwable error;
        boolean done;

        @Override public void onLoading(DataList dataList) { }
        @Override public void onError(DataList dataList, Throwable exception) { error = exception; done = true; }
        @Override public void onLoaded(DataList dataList) { loaded++; done = true; }
    }

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty(HttpClient.SERVER_PROPERTY, server.url("/").toString());
        loader = FeedLoader.getInstance(RuntimeEnvironment.getApplication());
        loader.addWeakListener(recorder);
    }

    @After
    public void tearDown() throws Exception {
        loader.removeListener(recorder);
        System.clearProperty(HttpClient.SERVER_PROPERTY);
        server.shutdown();
    }

    private void refreshAndWait() throws InterruptedException {
        recorder.done = false;
        loader.refresh();
        // Up to 500 rounds of 10 ms, about five seconds; idling the main looper each round lets
        // callbacks posted to it run.
        for (int i = 0; i < 500 && !recorder.done; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("load finished", recorder.done);
    }

    @Test
    public void refreshParsesFeedsAndSkipsEmptySource() throws Exception {
        // Of three videos, v2 has an empty src and is dropped, leaving v1 and v3 in order; src
        // becomes the playback URL, and ratio [9,16] gives width 9 and height 16.
        server.enqueue(new MockResponse().setBody("{\"videos\":["
                + "{\"id\":\"v1\",\"src\":\"http://m/1.mp4\",\"origin_src\":\"o1\",\"thumbnail\":\"http://m/1.jpg\",\"ratio\":[9,16],\"length\":3.5},"
                + "{\"id\":\"v2\",\"src\":\"\",\"origin_src\":\"o2\"},"
                + "{\"id\":\"v3\",\"src\":\"http://m/3.mp4\",\"origin_src\":\"o3\",\"title\":\"t3\"}]}"));
        refreshAndWait();

        assertEquals("/v1/feeds", server.takeRequest().getPath());
        assertEquals(1, recorder.loaded);
        assertEquals(2, loader.size());
        Feed first = loader.get(0);
        assertEquals("v1", first.getId());
        assertEquals("http://m/1.mp4", first.getPlaybackUrl());
        assertEquals("http://m/1.jpg", first.getThumbnail());
        assertEquals(9, first.getRatioW());
        assertEquals(16, first.getRatioH());
        assertEquals("v3", loader.get(1).getId());
        // A non-empty page leaves paging open.
        assertTrue(loader.hasMore());
    }

    @Test
    public void strongListenerHearsTheLoadToo() throws Exception {
        Recorder strong = new Recorder();
        // This listener is registered with a plain reference rather than weakly, and it must hear
        // the same single load.
        loader.addListener(strong);
        server.enqueue(new MockResponse().setBody("{\"videos\":[]}"));
        refreshAndWait();
        loader.removeListener(strong);

        assertEquals(1, strong.loaded);
    }

    @Test
    public void bodyWithoutVideosEndsLoading() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"message\":\"none\"}"));
        refreshAndWait();

        // A body without videos ends paging, and loadMore then refuses to start.
        assertFalse(loader.hasMore());
        assertFalse(loader.loadMore());
    }

    @Test
    public void unreachableServerReachesOnError() throws Exception {
        // The server is shut down before the refresh, so the connection fails and onError receives
        // an IOException.
        server.shutdown();
        refreshAndWait();

        assertTrue(recorder.error instanceof java.io.IOException);
    }
}
