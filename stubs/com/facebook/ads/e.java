// Stand-in for the Facebook Audience Network SDK (an ad service, not served here): the ad settings, which keep the test devices.
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

public class e {
    static final Set<String> testDevices = new HashSet<>();

    public static void a(String deviceId) {
        testDevices.add(deviceId);
    }
}
