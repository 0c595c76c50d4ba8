// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): the video options and their builder.
package com.google.android.gms.ads;

public class h {
    final boolean startMuted;

    h(boolean startMuted) {
        this.startMuted = startMuted;
    }

    public static class a_2 {
        private boolean startMuted = true;

        public a_2 a(boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }

        public h a() {
            return new h(startMuted);
        }
    }
}
