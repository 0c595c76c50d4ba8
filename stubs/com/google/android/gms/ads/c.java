// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): the ad request and its builder.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class c {
    final List<String> testDevices;
    final Map<Class<?>, Bundle> extras;

    c(a_2 builder) {
        testDevices = new ArrayList<>(builder.testDevices);
        extras = new HashMap<>(builder.extras);
    }

    public static class a_2 {
        private final List<String> testDevices = new ArrayList<>();
        private final Map<Class<?>, Bundle> extras = new HashMap<>();

        public a_2 b(String testDeviceId) {
            testDevices.add(testDeviceId);
            return this;
        }

        public a_2 a(Class<?> adapter, Bundle networkExtras) {
            extras.put(adapter, networkExtras);
            return this;
        }

        public c a() {
            return new c(this);
        }
    }
}
