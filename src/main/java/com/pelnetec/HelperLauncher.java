/*
 * Stores the application context in AppConfig first, then creates the bridge singleton, whose
 * WebView is built with the context passed in.
 */
package com.pelnetec;

import android.content.Context;

public class HelperLauncher {
    public static void init(Context context){
        AppConfig.appContext = context.getApplicationContext();
        VpWebBridge.getInstance(context);
    }
}
