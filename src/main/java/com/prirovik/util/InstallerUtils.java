/*
 * Static helpers that return the installing package name, or "unknown" when none is recorded, and
 * forward errors and log lines to the static ad listener, dropping them when no listener is set.
 */
package com.prirovik.util;

import android.content.Context;

import com.prirovik.ads.AdManager;

public class InstallerUtils {
    public static String getInstallerName(Context context){
        String installerName =  context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installerName ==null || installerName.equals("") ? "unknown":installerName;
    }

    public static void logError(Throwable throwable) {
        if (AdManager.listener != null) {
            AdManager.listener.onError(throwable);
        }
    }

    public static void logMessage(String message ) {
        if (AdManager.listener != null) {
            AdManager.listener.onLog(message);
        }
    }
}
