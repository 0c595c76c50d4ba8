/*
 * Shares one OkHttp client, with a 15 s connect timeout and a 30 s read timeout, for blocking
 * GETs. Each address is first rewritten through serverUrl, so setting the system property
 * redirects every request to another server.
 */
package com.mx.welvilor.utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking HTTP GET for the loaders. The system property "welvilor.server" (for example
 * http://127.0.0.1:8080), when set, replaces the scheme and host of the addresses the code names.
 */
public class HttpClient {

    public static final String SERVER_PROPERTY = "welvilor.server";

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Keeps the target's path and query and swaps in only the scheme, host and port. It returns
     * url unchanged when the property is unset or empty, or when either address fails to parse.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        HttpUrl target = HttpUrl.parse(url);
        HttpUrl base = server == null || server.isEmpty() ? null : HttpUrl.parse(server);
        if (target == null || base == null) {
            return url;
        }
        return target.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port())
                .build().toString();
    }

    public static String get(String url) throws IOException {
        Request request = new Request.Builder().url(serverUrl(url)).build();
        // try-with-resources closes the response, and with it the body, on every path.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // The message names the address as given, not the rewritten one.
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            // The body is read fully as a string before the response closes; null is returned only
            // when there is no body.
            return response.body() != null ? response.body().string() : null;
        }
    }
}
