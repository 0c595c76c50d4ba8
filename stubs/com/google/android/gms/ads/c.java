// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): the ad request and its builder; the stand-in's
// answer depends on the unit id and the network alone, so test devices and extras are not kept.
package com.google.android.gms.ads;

import android.os.Bundle;

public class c {
    public static class a_2 {
        public a_2 b(String testDeviceId) {
            return this;
        }

        public a_2 a(Class<?> adapter, Bundle networkExtras) {
            return this;
        }

        public c a() {
            return new c();
        }
    }
}
