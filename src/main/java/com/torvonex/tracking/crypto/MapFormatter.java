/*
 * Static helpers for the tracker that share one Gson instance: map or object to JSON, gzip of a
 * byte array, a whole file read as UTF-8 text, two device-state checks and a single JSON POST. No
 * state is kept between calls apart from that Gson, so they can be called in any order.
 */
package com.torvonex.tracking.crypto;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * The tracker's helpers: JSON, gzip, files, the network state and the upload POST.
 */
public class MapFormatter {

    private static final Gson gson = new Gson();

    /**
     * format is simply toJson for a params map, so both produce the same JSON through the shared
     * Gson.
     */
    public static String format(Map<String, Object> params) {
        return toJson(params);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static byte[] gzip(byte[] raw) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream is closed by try-with-resources before toByteArray, and closing is what
        // writes the gzip trailer; reading the buffer earlier would give a truncated archive.
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(raw);
        }
        return out.toByteArray();
    }

    public static String readFile(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only a foreground process whose name equals the package name counts, so another
                // process of the same app gives false, and so does a null process list.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && context.getPackageName().equals(process.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Posts the JSON body and returns the status code, or -1 when the server cannot be reached.
     */
    public static int post(String url, String body, int connectTimeout, int readTimeout) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode sends the request, and a status such as 500 comes back as a plain
            // number, so callers see -1 only when an IOException was thrown.
            return connection.getResponseCode();
        } catch (IOException e) {
            return -1;
        } finally {
            if (connection != null) {
                // disconnect runs on success and failure alike, once the connection object exists.
                connection.disconnect();
            }
        }
    }
}
