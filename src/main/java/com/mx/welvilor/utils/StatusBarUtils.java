/*
 * Looks up the status bar height from the platform dimension resource, returning 0 when that
 * resource is absent. It sets the status bar colour only on Lollipop and later and does nothing on
 * older versions.
 */
package com.mx.welvilor.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

public class StatusBarUtils {

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
