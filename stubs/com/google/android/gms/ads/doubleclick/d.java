// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): the publisher ad request and its builder.
package com.google.android.gms.ads.doubleclick;

public class d {
    public static class a_2 {
        public d a() {
            return new d();
        }
    }
}
