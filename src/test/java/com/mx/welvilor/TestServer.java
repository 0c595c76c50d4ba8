/*
 * A MockWebServer dispatcher that plays every backend the screen tests need and records what the
 * app asked for in public lists that the tests poll. Requests arrive on the server's threads while
 * tests read on their own, which is why the lists are synchronized, the map is concurrent and
 * dispatch is synchronized. Call start before building activities and stop afterwards; waitFor is
 * the polling helper the tests share.
 */
package com.mx.welvilor;

import com.mx.welvilor.utils.HttpClient;
import com.torvonex.tracking.IdHasher;
import com.torvonex.tracking.crypto.AesCipher;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The app's servers for the screen tests, on MockWebServer: the feed (answers queued per
 * request, else the last one again), thumbnails, media with Range, and the tracking records,
 * whose events it decodes with the tracker's own cipher.
 */
public class TestServer extends Dispatcher {
    public final MockWebServer server = new MockWebServer();
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> feedRequests = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> thumbRequests = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> mediaRanges = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Media bodies are keyed by full request path, such as /media/v0.mp4; paths that are not in
     * the map get 404.
     */
    public final Map<String, byte[]> media = new ConcurrentHashMap<>();
    private final LinkedList<MockResponse> feedAnswers = new LinkedList<>();
    /**
     * Each feed request takes the next queued answer and keeps it here, so once the queue drains
     * the last answer is repeated, and with nothing ever queued the empty list is served.
     */
    private MockResponse lastFeedAnswer = new MockResponse().setBody("{\"videos\":[]}");

    public TestServer start() throws IOException {
        server.setDispatcher(this);
        server.start();
        // The published base URL ends with a slash and is set only after the server has a port.
        System.setProperty(HttpClient.SERVER_PROPERTY, server.url("/").toString());
        return this;
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The condition is checked right after idling the main looper and before any sleep, so
        // callbacks posted from worker threads are delivered first and a condition that already
        // holds returns at once; 1000 rounds of 10 ms set the limit.
        for (int i = 0; i < 1000; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    public void stop() throws IOException {
        System.clearProperty(HttpClient.SERVER_PROPERTY);
        server.shutdown();
    }

    /** A feed of count videos whose ids start at first. */
    public String feed(int first, int count) throws Exception {
        JSONArray videos = new JSONArray();
        // For example, feed(100, 3) yields v100 to v102, described as Video 100 to Video 102, each
        // with a 9:16 ratio and media and thumbnail URLs on this server.
        for (int i = first; i < first + count; i++) {
            videos.put(new JSONObject().put("id", "v" + i).put("src", server.url("/media/v" + i + ".mp4"))
                    .put("origin_src", "o" + i).put("thumbnail", server.url("/thumb/v" + i + ".png"))
                    .put("description", "Video " + i).put("ratio", new JSONArray().put(9).put(16)));
        }
        return new JSONObject().put("videos", videos).toString();
    }

    public synchronized void answerFeed(MockResponse... answers) {
        Collections.addAll(feedAnswers, answers);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        try {
            // Prefix matching means paged requests with a query string take the same branch.
            if (path.startsWith("/v1/feeds")) {
                feedRequests.add(path);
                if (!feedAnswers.isEmpty()) {
                    lastFeedAnswer = feedAnswers.removeFirst();
                }
                return lastFeedAnswer;
            } else if (path.startsWith("/v1/log/client/records")) {
                JSONObject body = new JSONObject(request.getBody().readUtf8());
                // The decryption key is the hash of the upload's ts field; each decrypted
                // message's event name is appended in arrival order.
                String raw = AesCipher.decrypt(body.getString("data"), IdHasher.DEFAULT_HASHER.hash(body.getString("ts")));
                JSONArray messages = new JSONObject(raw).getJSONArray("messages");
                for (int i = 0; i < messages.length(); i++) {
                    events.add(messages.getJSONObject(i).getString("event"));
                }
                return new MockResponse();
            } else if (path.startsWith("/thumb/")) {
                thumbRequests.add(path);
                // Every thumbnail is a freshly encoded 9 by 16 all-black PNG.
                BufferedImage image = new BufferedImage(9, 16, BufferedImage.TYPE_INT_RGB);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray()));
            } else if (path.startsWith("/media/") && media.containsKey(path)) {
                byte[] data = media.get(path);
                String range = request.getHeader("Range");
                mediaRanges.add(String.valueOf(range));
                if (range == null) {
                    return new MockResponse().setBody(new Buffer().write(data));
                }
                // Only the start of the Range is used: bytes=100- on 1000 bytes gives 206,
                // Content-Range bytes 100-999/1000 and 900 bytes of body; any end given is
                // ignored.
                int start = Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
                return new MockResponse().setResponseCode(206)
                        .setHeader("Content-Range", "bytes " + start + "-" + (data.length - 1) + "/" + data.length)
                        .setBody(new Buffer().write(data, start, data.length - start));
            }
        } catch (Exception e) {
            // Bad JSON, a failed decryption or a malformed Range all end as 500, with the
            // exception text as the body.
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
        return new MockResponse().setResponseCode(404);
    }
}
