/*
 * Checks the app's caching data source by reading media from a TestServer through
 * CachingDataSourceFactory, the way the player does. Each cache file is an 8-byte header holding
 * the total length, followed by the content bytes. A full file is served without the network, a
 * partial one resumes with a ranged request, and caching a sixth file evicts the oldest.
 */
package com.mx.welvilor.playback.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.mx.welvilor.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheTest {

    private final TestServer server = new TestServer();
    private final byte[] video = new byte[10000];
    private Application app;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < video.length; i++) {
            // Byte i holds i cast to byte, so a chunk written at the wrong offset changes the
            // content and fails the array comparison.
            video[i] = (byte) i;
        }
        // A new process: the evictor is built again on the first open.
        Field evictor = CachingDataSource.class.getDeclaredField("cacheEvictor");
        evictor.setAccessible(true);
        evictor.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Reads the URI to its end as the player does, through the app's factory chain. */
    private byte[] play(String path) throws Exception {
        DataSource source = new CachingDataSourceFactory(app,
                new DefaultHttpDataSourceFactory("welvilor", null)).createDataSource();
        // A length of -1 asks for everything from offset 0; the loop reads 4 KiB chunks until
        // read() returns -1.
        source.open(new DataSpec(Uri.parse(server.server.url(path).toString()), 0, -1));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = source.read(buffer, 0, buffer.length)) != -1; ) {
            out.write(buffer, 0, n);
        }
        source.close();
        return out.toByteArray();
    }

    private File cacheFile(String path) {
        return new File(CacheUtil.getCacheDirectory(app), CacheUtil.hashKey(server.server.url(path).toString()));
    }

    @Test
    public void storesLengthAndContentThenServesTheCompleteFile() throws Exception {
        server.media.put("/media/a.mp4", video);
        assertArrayEquals(video, play("/media/a.mp4"));
        File file = cacheFile("/media/a.mp4");
        // 10000 content bytes plus the 8-byte header make 10008, and the header decodes back to
        // 10000.
        assertEquals(video.length + 8, file.length());
        assertEquals(video.length, CachingDataSource.readLong(Arrays.copyOf(
                java.nio.file.Files.readAllBytes(file.toPath()), 8), 0));

        // With the path gone, the second play can only be served from the cache, and the server
        // has still seen just the first request.
        server.media.remove("/media/a.mp4");
        assertArrayEquals(video, play("/media/a.mp4"));
        assertEquals(1, server.mediaRanges.size());
    }

    @Test
    public void partlyCachedFileResumesWithARangedRequest() throws Exception {
        server.media.put("/media/b.mp4", video);
        File file = cacheFile("/media/b.mp4");
        file.getParentFile().mkdirs();
        byte[] header = new byte[8];
        // Writes a header announcing all 10000 bytes but only the first 4000 content bytes, the
        // state an interrupted download leaves.
        CachingDataSource.writeLong(header, 0, video.length);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header);
            out.write(video, 0, 4000);
        }

        assertArrayEquals(video, play("/media/b.mp4"));
        // Only the missing part is fetched, from offset 4000, and it is appended, which brings the
        // file to 10008 bytes.
        assertEquals("[bytes=4000-]", server.mediaRanges.toString());
        assertEquals(video.length + 8, file.length());
    }

    @Test
    public void aSixthFileEvictsTheOldest() throws Exception {
        for (int i = 0; i < 6; i++) {
            server.media.put("/media/" + i + ".mp4", video);
            play("/media/" + i + ".mp4");
            // The short pauses keep the files' times apart so the oldest is well defined; after
            // six plays file 0 is gone and files 1 to 5 remain.
            Thread.sleep(5);
        }
        assertFalse(cacheFile("/media/0.mp4").exists());
        for (int i = 1; i < 6; i++) {
            assertTrue(cacheFile("/media/" + i + ".mp4").exists());
        }
    }
}
