/*
 * Finds the playback cache directory and turns a URL into a cache file name by passing it to
 * `Md5Util.md5Of`.
 */
package com.mx.welvilor.playback.cache;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.torvonex.tracking.crypto.Md5Util;

import java.io.File;

public class CacheUtil {

    public static File getCacheDirectory(Context context){
        try {
            File d = new File(context.getExternalCacheDir(), "playback");
            // The external location is returned only if it exists after `mkdirs`. The internal
            // fallback is not created here, so callers must create it themselves.
            d.mkdirs();
            if(d.exists()) {
                return d;
            }
        }catch(Exception e){
            ThrowableExtension.printStackTrace(e);
        }

        File d = new File(context.getCacheDir(), "playback");
        return d;
    }

    public static String hashKey(String url) {
        return Md5Util.md5Of(url);
    }
}
