// Stand-in for ExoPlayer (a media player, not served here): its utilities.
package com.google.android.exoplayer2.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.google.android.exoplayer2.C;

public final class Util {
    /** The user agent: the application name with the platform's version. */
    public static String getUserAgent(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib";
    }

    /** Whether reading these URIs must wait for a storage permission: only local files do. */
    public static boolean maybeRequestReadExternalStoragePermission(Activity activity, Uri... uris) {
        // Always false, asking for nothing, unlike ExoPlayer, which requests the permission and
        // returns true when a URI is a local file.
        return false;
    }

    /** The content type of a URI from its path: DASH, smooth streaming, HLS or other. */
    public static int inferContentType(Uri uri) {
        String path = uri.getPath();
        return path == null ? C.TYPE_OTHER : inferContentType(path);
    }

    public static int inferContentType(String fileName) {
        String name = fileName.toLowerCase();
        if (name.endsWith(".mpd")) {
            return C.TYPE_DASH;
        } else if (name.endsWith(".ism") || name.endsWith(".isml") || name.endsWith(".ism/manifest")) {
            return C.TYPE_SS;
        } else if (name.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        }
        return C.TYPE_OTHER;
    }
}
