// Stand-in for the Facebook Audience Network SDK (an ad service, not served here): the ad settings; the stand-in needs no test devices.
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceId) {
    }
}
