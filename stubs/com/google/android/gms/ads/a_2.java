// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): its AdListener.
package com.google.android.gms.ads;

public abstract class a_2 {
    /** Opened. */
    public void a() {
    }

    /** Failed to load, with the error code. */
    public void a(int errorCode) {
    }

    /** Loaded. */
    public void b() {
    }

    /** Closed. */
    public void c() {
    }

    /** Left the application. */
    public void d() {
    }
}
