// Stand-in for the Millennial Media SDK (an ad service, not served here): initialising does nothing.
package com.millennialmedia;

import android.app.Application;

public class MMSDK {
    public static void initialize(Application application) {
    }
}
