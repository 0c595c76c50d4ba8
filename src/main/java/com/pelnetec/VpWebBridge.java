/*
 * Runs an asset page in an off-screen WebView and serves the page's requests through a JavaScript
 * object named VPHelper. The page calls jsCall with JSON naming a command. HTTPGET fetches a URL
 * through ApiClientHolder.getApi() and retries on failure, then returns the Base64 of the params
 * plus the fetched html to a named JavaScript function. ONRESULT and ONERROR record the outcome
 * for an id in the static pendingRequests map and echo the JSON back to the page. Replies are sent
 * with loadUrl("javascript:...") on the main thread, after the callback name passes
 * isCallbackName.
 */
package com.pelnetec;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnetec.network.ApiClientHolder;
import com.pelnetec.network.ApiService;
import com.sdk.internal.model.BaseRequest;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

class VpWebBridge {
    private static String logTag = "VPHelper";
    /**
     * Keyed by the page's id. ONRESULT stores a PendingRequest and ONERROR stores null, so a
     * repeated id replaces the earlier entry.
     */
    private static Map<String, PendingRequest> pendingRequests = new HashMap<>();
    private static VpWebBridge instance = null;
    private Context context;
    private VpWebBridge(Context context) {
        this.context = context;
        //设置 JS 接口
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // The interface is added before loadUrl, so the VPHelper object already exists when the
        // page's script first runs.
        webView.addJavascriptInterface(new JsInterface(context), "VPHelper");
        webView.getSettings().setBlockNetworkImage(true);
        // With a plain WebViewClient set, navigation stays inside this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("file:///android_asset/vp_parse.html");
        // onResult and onError are reached from JavaScript bridge calls, which run off the main
        // thread. They post through this handler so that loadUrl runs on the main thread.
        handler = new Handler(Looper.getMainLooper());
    }

    private Handler handler;

    /**
     * Only the context from the first call is kept. Later calls return the same instance and
     * ignore their argument.
     */
    public static VpWebBridge getInstance(Context context) {
        if (instance == null) {
            synchronized (VpWebBridge.class) {
                if (instance == null) {
                    instance = new VpWebBridge(context);
                }
            }
        }
        return instance;
    }

    private WebView webView;

    private class JsInterface {
        private Context context;

        public JsInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void jsCall(String postMessage) {
            try {
                JSONObject postData = new JSONObject(postMessage);
                String cmd = postData.getString("cmd");
                JSONObject params = postData.getJSONObject("params");
                String callback=null;
                // With no callback the command still runs, but no reply is sent to the page.
                if (postData.has("callback")) {
                    callback = postData.getString("callback");
                }
                switch (cmd) {
                    //HTTPGET, ONRESULT, ONERROR, LOG
                    case "HTTPGET":
                        httpGet(params, callback);
                        break;
                    case "ONRESULT":
                        onResult(params, callback);
                        break;
                    case "ONERROR":
                        onError(params, callback);
                        break;
                    case "LOG":
                        logMessage(params);
                }
            } catch (Exception e) {
                Log.e(logTag, "jsCall: ", e);
            }
        }


        private void httpGet(final JSONObject params, final String callback) {
            // A value of 3 allows three retries after the first attempt, so up to four requests in
            // all.
            httpGetWithRetry(params, callback, 3);
        }

        /**
         * A params object without id or url throws here and is only logged. No request is made and
         * the callback never fires.
         */
        private void httpGetWithRetry(final JSONObject params, final String callback, final int tryTimes) {
            try {
                String id = params.getString("id");
                String url = params.getString("url");
                ApiService api = ApiClientHolder.getApi();
                // An absolute @Url replaces Retrofit's base URL. The request carries
                // Accept-Language "en" and the device-derived user agent.
                Call<ResponseBody> responseBodyCall = api.fetch(url, "en", ApiClientHolder.userAgent);
                responseBodyCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        ResponseBody body;
                        // A non-200 status or a missing body is routed into onFailure, so it is
                        // retried the same way as a network error.
                        if (response.code() == 200 && (body = response.body()) != null) {
                            try {
                                String html = body.string();
                                params.put("html", html);
                                // The html is added to the same params object that each retry
                                // reuses. The Base64 text contains no quote or backslash, so it
                                // can sit between the single quotes below.
                                byte[] data = Base64.encode(params.toString().getBytes(), Base64.DEFAULT);
                                Log.e(logTag, "onNext: " + data.length);
                                if (callback != null && isCallbackName(callback)) {
                                    // Retrofit on Android runs enqueue callbacks on the main
                                    // thread, so this loadUrl needs no handler.
                                    webView.loadUrl("javascript:" + callback + "('" + new String(data) + "')");
                                }
                            } catch (Exception e) {
                                Log.e(logTag, "onNext: ", e);
                            }
                        } else {
                            onFailure(call, new HttpException(response));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e(logTag, "onError: ", t);
                        // Starting from 3, failed calls retry with 2, 1 and then 0. A failure at 0
                        // stops quietly, and the page gets no reply.
                        if (tryTimes > 0) {
                            httpGetWithRetry(params, callback, tryTimes - 1);
                        }
                    }
                });
            } catch (Exception e) {
                Log.e(logTag, "httpGet: ", e);
            }
        }

        private void onResult(final JSONObject json, final String callback) {
            try {
                String id = json.getString("id");
                String url = json.getString("url");
                pendingRequests.put(id, new PendingRequest(url));
                // The string "null" matches the name pattern, so it is rejected separately.
                if (callback != null && !"null".equals(callback) && isCallbackName(callback)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:" + callback + "('" + jsString(json.toString()) + "')");
                        }
                    });
                }
            } catch (Exception e) {
                Log.e(logTag, "onResult: ", e);
            }
        }

        /**
         * The reply is sent even when id is missing, because only the map update sits in the try
         * block.
         */
        private void onError(final JSONObject json, final String callback) {
            Log.e(logTag, json.toString());
            try {
                String id = json.getString("id");
                pendingRequests.put(id, null);
            } catch (Exception e) {
                Log.e(logTag, "onERROR: ", e);
            }
            if (callback != null && isCallbackName(callback)) {
                // Posted to the WebView's UI thread, as in onResult.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:" + callback + "('" + jsString(json.toString()) + "')");
                    }
                });
            }
        }

        private void logMessage(JSONObject json) {
            Log.d(logTag, json.toString());
        }
    }

    /**
     * Accepts an identifier optionally followed by dotted members. For example, app.onDone passes,
     * while onDone() and a'b fail because parentheses and quotes are not in the set.
     */
    private static boolean isCallbackName(String name) {
        return name.matches("[A-Za-z_$][A-Za-z0-9_$.]*");
    }

    private static String jsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0, length = value.length(); i < length; i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Records the URL and the creation time in milliseconds for one reported result.
     */
    private static class PendingRequest extends BaseRequest {
        String url;
        long createdAt;

        public PendingRequest(String url) {
            this.url = url;
            createdAt = System.currentTimeMillis();
        }
    }

}
