// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): the video options and their builder.
package com.google.android.gms.ads;

public class h {
    public static class a_2 {
        public a_2 a(boolean startMuted) {
            return this;
        }

        public h a() {
            return new h();
        }
    }
}
