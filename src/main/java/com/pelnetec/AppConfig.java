/*
 * Holds process-wide settings in static fields. getContext throws until appContext has been set,
 * and HelperLauncher.init is what sets it.
 */
package com.pelnetec;

import android.content.Context;

public class AppConfig {
    public static String appId;
    public static String userId;
    public static String signKey;

    private static String feedDataKey = "VPFeedData";
    static Context appContext;
    static boolean initialized = false;

    public static Context getContext(){
        if (appContext == null){
            throw new RuntimeException("init first");
        }

        return appContext;
    }

}
