/*
 * Exercises the hidden WebView bridge that HelperLauncher.init starts through VpWebBridge: its
 * WebView loads a local asset page and exposes an object named VPHelper. Tests call that object's
 * jsCall with a JSON command, as the page does. They then watch the WebView's last loaded URL for
 * the javascript: reply, idling the main looper because the replies are posted there. A
 * MockWebServer answers the HTTPGET fetches.
 */
package com.pelnetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageBridgeTest {

    private final MockWebServer server = new MockWebServer();
    private WebView webView;
    private ShadowWebView shadowWebView;
    private Object helper;

    @Before
    public void setUp() throws Exception {
        server.start();
        HelperLauncher.init(RuntimeEnvironment.getApplication());
        // The WebView is a private field of the bridge singleton, so it is read by reflection; its
        // shadow then exposes the loaded URLs and the registered JS interfaces.
        Field field = VpWebBridge.class.getDeclaredField("webView");
        field.setAccessible(true);
        webView = (WebView) field.get(VpWebBridge.getInstance(null));
        shadowWebView = shadowOf(webView);
        helper = shadowWebView.getJavascriptInterface("VPHelper");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Calls the interface as the page does. */
    private void jsCall(String json) throws Exception {
        // The interface object is held only as Object, so jsCall(String) is looked up and invoked
        // by reflection.
        Method method = helper.getClass().getMethod("jsCall", String.class);
        method.invoke(helper, json);
    }

    /**
     * Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper each round. Returns
     * the first loaded URL that differs from before, or the last loaded URL if time runs out.
     */
    private String awaitScript(String before) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String url = shadowWebView.getLastLoadedUrl();
            if (url != null && !url.equals(before)) {
                return url;
            }
            Thread.sleep(10);
        }
        return shadowWebView.getLastLoadedUrl();
    }

    @Test
    public void startsTheHiddenPageWithItsInterface() {
        assertEquals(RuntimeEnvironment.getApplication(), AppConfig.getContext());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertNotNull(helper);
        assertEquals("file:///android_asset/vp_parse.html", shadowWebView.getLastLoadedUrl());
    }

    @Test
    public void httpGetHandsThePageHtmlToTheCallback() throws Exception {
        server.enqueue(new MockResponse().setBody("<html><title>T</title></html>"));
        String before = shadowWebView.getLastLoadedUrl();
        jsCall("{\"cmd\":\"HTTPGET\",\"params\":{\"id\":\"r1\",\"url\":\"" + server.url("/page") + "\"},"
                + "\"callback\":\"vp.onPage\"}");

        RecordedRequest request = server.takeRequest();
        // The fetch sends Accept-Language "en" and a User-Agent.
        assertEquals("en", request.getHeader("Accept-Language"));
        assertNotNull(request.getHeader("User-Agent"));
        String script = awaitScript(before);
        assertTrue(script, script.startsWith("javascript:vp.onPage('"));
        // The reply has the form javascript:vp.onPage('<Base64>'). Cutting off the prefix and the
        // last two characters, a quote and a bracket, leaves Base64 JSON with the request id and
        // the fetched HTML.
        String data = script.substring("javascript:vp.onPage('".length(), script.length() - 2);
        JSONObject params = new JSONObject(new String(Base64.decode(data, Base64.DEFAULT)));
        assertEquals("r1", params.getString("id"));
        assertEquals("<html><title>T</title></html>", params.getString("html"));
    }

    @Test
    public void failingServerIsAskedFourTimes() throws Exception {
        // Five 500 answers are queued, but the wait ends early only on a fifth request. After
        // about 3 s the count must be four, so the fetch stops after four tries.
        for (int i = 0; i < 5; i++) {
            server.enqueue(new MockResponse().setResponseCode(500));
        }
        jsCall("{\"cmd\":\"HTTPGET\",\"params\":{\"id\":\"r2\",\"url\":\"" + server.url("/bad") + "\"},"
                + "\"callback\":\"vp.onPage\"}");
        for (int i = 0; i < 300 && server.getRequestCount() < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(4, server.getRequestCount());
    }

    @Test
    public void onResultEchoesAndBadCallbackNamesLoadNothing() throws Exception {
        String before = shadowWebView.getLastLoadedUrl();
        // Callback names containing brackets, semicolons or quotes are refused, so neither command
        // loads a script.
        jsCall("{\"cmd\":\"ONRESULT\",\"params\":{\"id\":\"r3\",\"url\":\"u\"},\"callback\":\"alert(1);x\"}");
        jsCall("{\"cmd\":\"ONERROR\",\"params\":{\"id\":\"r4\"},\"callback\":\"x');alert('1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, shadowWebView.getLastLoadedUrl());

        // A plain dotted name is accepted, and the reply echoes the id.
        jsCall("{\"cmd\":\"ONRESULT\",\"params\":{\"id\":\"r3\",\"url\":\"u\"},\"callback\":\"vp.onDone\"}");
        String script = awaitScript(before);
        assertTrue(script, script.startsWith("javascript:vp.onDone('"));
        assertTrue(script, script.contains("r3"));
    }

    @Test
    public void onErrorRepliesOnTheMainThread() throws Exception {
        String before = shadowWebView.getLastLoadedUrl();
        // The command comes from another thread, and nothing is loaded until the main looper is
        // idled, so the reply is posted to the main thread.
        Thread page = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    jsCall("{\"cmd\":\"ONERROR\",\"params\":{\"id\":\"r5\"},\"callback\":\"vp.onFail\"}");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        page.start();
        page.join();
        assertEquals(before, shadowWebView.getLastLoadedUrl());
        String script = awaitScript(before);
        assertTrue(script, script.startsWith("javascript:vp.onFail('") && script.contains("r5"));
    }

    @Test
    public void deviceIdComesFromTheAndroidIdBehindThePlaceholderMac() {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Changing android_id changes the result, so getDeviceId derives the id from the current
        // android_id on each call.
        android.provider.Settings.Secure.putString(resolver, "android_id", "a1");
        String first = com.pelnetec.util.DeviceInfo.getDeviceId();
        android.provider.Settings.Secure.putString(resolver, "android_id", "b2");
        assertNotEquals(first, com.pelnetec.util.DeviceInfo.getDeviceId());
    }

    @Test
    public void unregisteringAHandleThatWasNeverRegisteredIsHarmless() {
        // Calling unregister on a fresh registry must not throw.
        new ListenerRegistry().unregister();
    }
}
