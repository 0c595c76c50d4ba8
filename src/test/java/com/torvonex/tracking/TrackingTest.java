/*
 * Runs the tracking library through Analytics and TrackingUtil against a MockWebServer and checks
 * each upload by decrypting its body. setUp points HttpClient at the server and clears
 * TrackingUtil's singleton, so every test builds its own tracker. awaitEvent then idles the main
 * looper and reads uploads until one carries the wanted event, discarding others such as the
 * mx_message_legacy message sent after init. The tests cover events queued before a sink exists,
 * resending after a refused upload, holding while offline, batch size and flushing on leaving the
 * app, migration of stored messages, session timings and exception reporting.
 */
package com.torvonex.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.mx.welvilor.tracking.Analytics;
import com.mx.welvilor.utils.HttpClient;
import com.torvonex.tracking.bean.TrackingMessage;
import com.torvonex.tracking.crypto.AesCipher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackingTest {

    /**
     * Only the path of this URL reaches the mock server; awaitEvent checks that the path is kept.
     */
    private static final String RECORDS = "https://tracking.example/v1/log/client/records";

    /**
     * Each test gets its own server, started in setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Answers 200 whenever no other answer is queued.
        ((QueueDispatcher) server.getDispatcher()).setFailFast(new MockResponse());
        server.start();
        // HttpClient reads this property to send requests to the mock server instead of the
        // tracking host.
        System.setProperty(HttpClient.SERVER_PROPERTY, server.url("/").toString());
        app = RuntimeEnvironment.getApplication();
        // A new process: TrackingUtil has no instance yet.
        Field instance = TrackingUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Without this reset, the tracker from an earlier test would keep its sinks and its server
        // URL.
        instance.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(HttpClient.SERVER_PROPERTY);
        server.shutdown();
    }

    /** The messages of one upload, decrypted with the key the tracker derives from ts. */
    private static JSONArray decode(RecordedRequest request) throws Exception {
        // The body carries "ts" and an AES-encrypted "data" field, and the key is the hash of
        // "ts".
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        String key = IdHasher.DEFAULT_HASHER.hash(body.getString("ts"));
        String raw = AesCipher.decrypt(body.getString("data"), key);
        return new JSONObject(raw).getJSONArray("messages");
    }

    private static List<String> names(JSONArray messages) throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < messages.length(); i++) {
            names.add(messages.getJSONObject(i).getString("event"));
        }
        return names;
    }

    /** Takes uploads until one carries the event; returns that message. */
    private JSONObject awaitEvent(String event) throws Exception {
        // The 10 s deadline is checked between polls of 200 ms, so a missing event fails the test
        // instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Work posted to the main looper only runs when the test idles it, so this happens on
            // every poll.
            shadowOf(Looper.getMainLooper()).idle();
            // A poll that times out returns null and just starts another round until the deadline.
            RecordedRequest request = server.takeRequest(200, TimeUnit.MILLISECONDS);
            if (request == null) {
                continue;
            }
            assertEquals("/v1/log/client/records", request.getPath());
            JSONArray messages = decode(request);
            // An upload without the event is discarded, so an earlier upload such as the legacy
            // message can't satisfy a later wait.
            for (int i = 0; i < messages.length(); i++) {
                if (event.equals(messages.getJSONObject(i).getString("event"))) {
                    return messages.getJSONObject(i);
                }
            }
        }
        throw new AssertionError("no upload carried " + event);
    }

    /** Tracks pullDown, whose upload the server refuses, then pullUp: the next upload carries both. */
    private void assertRefusedUploadIsResent() throws Exception {
        TrackingUtil.track(Analytics.createEvent(Analytics.AnalyticsEvent.pullDown));
        // The second queued response (500, or 400 with retryOn400) refuses this upload, so the
        // first upload carries only pullDown.
        assertEquals(names(decode(server.takeRequest(10, TimeUnit.SECONDS))).toString(), "[pullDown]");
        // Leaves time for the refused upload to be handled before pullUp is tracked.
        Thread.sleep(500);

        TrackingUtil.track(Analytics.createEvent(Analytics.AnalyticsEvent.pullUp));
        List<String> resent = names(decode(server.takeRequest(10, TimeUnit.SECONDS)));
        // The next upload must hold both events, so the refused pullDown was kept and sent again.
        assertTrue(resent.toString(), resent.contains("pullDown") && resent.contains("pullUp"));
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline; otherwise it is on a connected
        // Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
        // Receivers registered for connectivity changes react only to this broadcast, and idling
        // the looper delivers it.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eventTrackedBeforeTheSinkIsUploadedEncrypted() throws Exception {
        // Initialises Analytics without an upload URL, so feedClick is tracked while there is no
        // sink yet.
        Analytics.init(app, false);
        com.torvonex.tracking.event.Event event = Analytics.createEvent(Analytics.AnalyticsEvent.feedClick);
        Analytics.putParam(event.getParams(), "videoID", "v1");
        TrackingUtil.track(event);

        // Adding the sink later must still deliver the earlier event, with its params intact after
        // encryption.
        Analytics.init(app, RECORDS, false);
        Analytics.setup(app);

        JSONObject message = awaitEvent("feedClick");
        assertEquals("v1", message.getJSONObject("params").getString("videoID"));
    }

    @Test
    public void failedUploadKeepsMessagesForTheNextFlush() throws Exception {
        // The three responses answer the legacy upload at init (200), the pullDown upload (500)
        // and the resend (200), in that order.
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse());
        Analytics.init(app, RECORDS, false);
        // init sends an upload carrying mx_message_legacy before any tracked event.
        assertTrue(names(decode(server.takeRequest(10, TimeUnit.SECONDS))).contains("mx_message_legacy"));

        assertRefusedUploadIsResent();
    }

    @Test
    public void retryOn400KeepsTheRejectedBatch() throws Exception {
        // The first response answers the legacy upload and the 400 refuses pullDown.
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse().setResponseCode(400));
        // Builds TrackingUtil directly with one MessageTracker sink that retries on 400, so a 400
        // keeps the batch just as the 500 does above.
        new TrackingUtil.Builder().addSink(new com.torvonex.tracking.upload.MessageTracker.Builder()
                .setContext(app).setServerUrl(HttpClient.serverUrl(RECORDS)).setRetryOn400(true)).build();
        awaitEvent("mx_message_legacy");

        assertRefusedUploadIsResent();
    }

    @Test
    public void eventWithANullParamIsUploaded() throws Exception {
        Analytics.init(app, RECORDS, false);
        com.torvonex.tracking.event.Event event = Analytics.createEvent(Analytics.AnalyticsEvent.videoError);
        // The upload must still happen when a param value is null.
        event.getParams().put("videoID", null);
        TrackingUtil.track(event);
        awaitEvent("videoError");
    }

    @Test
    public void offlineSendsNothingUntilTheNetworkReturns() throws Exception {
        setOnline(false);
        Analytics.init(app, RECORDS, false);
        TrackingUtil.track(Analytics.createEvent(Analytics.AnalyticsEvent.pullFail));
        // While offline, nothing is sent within one second.
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));

        setOnline(true);
        TrackingUtil.track(Analytics.createEvent(Analytics.AnalyticsEvent.pageView));
        // pullFail, tracked while offline, is sent once the network is back and another event is
        // tracked.
        awaitEvent("pullFail");
    }

    @Test
    public void smallBatchesWaitUntilTheAppIsLeft() throws Exception {
        // A globalMinSize far above one event's size keeps a lone event from being sent as a
        // batch.
        app.getSharedPreferences("tracking", 0).edit().putInt("globalMinSize", 100000).commit();
        Analytics.init(app, RECORDS, false);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        TrackingUtil.track(Analytics.createEvent(Analytics.AnalyticsEvent.pullUp));
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));

        // A process with the app's name at cached importance makes the app look as if it is in the
        // background.
        android.app.ActivityManager.RunningAppProcessInfo background = new android.app.ActivityManager.RunningAppProcessInfo();
        background.processName = app.getPackageName();
        background.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(java.util.Collections.singletonList(background));
        // Stopping the only activity while the process looks cached counts as leaving the app and
        // sends the held pullUp.
        activity.pause().stop();
        awaitEvent("pullUp");
    }

    @Test
    public void storedMessagesAreMigratedAndCorruptRowsSkipped() throws Exception {
        // Seeds both stores that init migrates: a message file, a database row, and a raw row
        // whose body is not encrypted.
        TrackingMessage fileMessage = new TrackingMessage("fromFile");
        new FileMessageStore(app, new File(app.getFilesDir(), "com/torvonex/tracking"), 1000)
                .enqueue(fileMessage);
        TrackingDatabase database = new TrackingDatabase(app, 100);
        TrackingMessage dbMessage = new TrackingMessage("fromDatabase");
        dbMessage.tmpId = 5;
        database.enqueue(dbMessage);
        database.getWritableDatabase().execSQL("INSERT INTO messages VALUES (?, ?, ?)",
                new Object[]{6, "corrupt", "not-encrypted"});

        Analytics.init(app, RECORDS, false);

        JSONObject legacy = awaitEvent("mx_message_legacy");
        // value counts the readable messages, fromFile and fromDatabase, so 2 shows the corrupt
        // row was skipped.
        assertEquals(2, legacy.getJSONObject("params").getInt("value"));
        // After a successful migration the message files are deleted.
        assertEquals(0, new File(app.getFilesDir(), "com/torvonex/tracking").list().length);
    }

    @Test
    public void aFailedMigrationKeepsTheMessageFiles() throws Exception {
        FileMessageStore files = new FileMessageStore(app, new File(app.getFilesDir(), "com/torvonex/tracking"), 1000);
        TrackingMessage first = new TrackingMessage("first");
        first.tmpId = 1;
        files.enqueue(first);
        TrackingMessage second = new TrackingMessage("second");
        second.tmpId = 2;
        files.enqueue(second);
        // This database message shares its logId with the second file message, so the migration
        // fails.
        TrackingMessage sameLogId = new TrackingMessage("sameLogId");
        sameLogId.tmpId = 3;
        sameLogId.logId = second.logId;
        new TrackingDatabase(app, 100).enqueue(sameLogId);

        Analytics.init(app, RECORDS, false);

        awaitEvent("mx_message_legacy");
        // After a failed migration both message files are still on disk.
        assertEquals(2, new File(app.getFilesDir(), "com/torvonex/tracking").list().length);
    }

    @Test
    public void sessionTrackerReportsPresentAndOfflineTime() throws Exception {
        Analytics.init(app, RECORDS, false);
        Analytics.setup(app);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();

        setOnline(false);
        // 3 s offline and then 4 s online before the pause give Offline_Time 3 and Z_Present_Time
        // 3 + 4 = 7.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        setOnline(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        activity.pause();

        assertEquals(3, awaitEvent("Offline_Time").getJSONObject("params").getInt("value"));
        JSONObject present = awaitEvent("Z_Present_Time").getJSONObject("params");
        assertEquals(7, present.getInt("value"));
        // screen is the simple class name of the activity that was shown.
        assertEquals("Activity", present.getString("screen"));
    }

    @Test
    public void outOfRangeTimeReachesTheExceptionReporter() throws Exception {
        // true is the third argument to init, which the other tests pass as false; here 13 h of
        // present time must reach the exception reporter.
        Analytics.init(app, RECORDS, true);
        Analytics.setup(app);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(13));
        activity.pause();

        long end = System.currentTimeMillis() + 5000;
        // The report may come from another thread, so the log is polled for up to 5 s.
        while (ShadowLog.getLogsForTag("Crashlytics").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(ShadowLog.getLogsForTag("Crashlytics").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").get(0).throwable.getMessage()
                .contains("present time exception"));
        // The toast is posted to the main looper, so it exists only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
