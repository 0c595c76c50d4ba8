// Stand-in for ExoPlayer (a media player, not served here): its utilities.
package com.google.android.exoplayer2.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

public final class y {
    /** The user agent: the application name with the platform's version. */
    public static String a(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib";
    }

    /** Whether reading these URIs must wait for a storage permission: only local files do. */
    public static boolean a(Activity activity, Uri... uris) {
        return false;
    }

    /** The content type of a URI from its path: 0 DASH, 1 smooth streaming, 2 HLS, 3 other. */
    public static int b(Uri uri) {
        String path = uri.getPath();
        return path == null ? 3 : i(path);
    }

    public static int i(String fileName) {
        String name = fileName.toLowerCase();
        if (name.endsWith(".mpd")) {
            return 0;
        } else if (name.endsWith(".ism") || name.endsWith(".isml") || name.endsWith(".ism/manifest")) {
            return 1;
        } else if (name.endsWith(".m3u8")) {
            return 2;
        }
        return 3;
    }
}
