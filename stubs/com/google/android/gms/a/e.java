// Stand-in for Google Tag Manager (a Google service, not served here): it hands out empty
// container holders.
package com.google.android.gms.a;

import android.content.Context;

public class e {
    private static e instance;

    public static synchronized e a(Context context) {
        if (instance == null) {
            instance = new e();
        }
        return instance;
    }

    public i a(String containerId) {
        return new i();
    }

    public i a(int containerResId) {
        return new i();
    }
}
