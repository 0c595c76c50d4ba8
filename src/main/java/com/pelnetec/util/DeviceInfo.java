/*
 * Builds a device id as the Base64 of an MD5. The hash is taken over the Wi-Fi MAC address, or
 * over the android_id setting when no usable MAC is available. deviceId is computed once when the
 * class loads, which needs AppConfig's context already set.
 */
package com.pelnetec.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.pelnetec.AppConfig;

public class DeviceInfo {
    /**
     * Assigned on first use of the class. For the signing interceptor, that means the first signed
     * request.
     */
    public static String deviceId = getDeviceId();

    public static String getDeviceId() {
        String mac = getMacAddress2();
        // Android 6 and later give every app the same placeholder MAC, which identifies nothing.
        if (!TextUtils.isEmpty(mac) && !"02:00:00:00:00:00".equals(mac)) {
            // MD5 yields 16 bytes, so the NO_WRAP Base64 id is always 24 characters.
            return Md5Util.md5Base64(mac.getBytes());
        } else {
            return Md5Util.md5Base64(Settings.Secure.getString(AppConfig.getContext().getContentResolver(), "android_id").getBytes());
        }
    }

    /**
     * Any failure, such as a missing service or permission, is logged and "" is returned.
     * getDeviceId treats that, like null, as no MAC.
     */
    public static String getMacAddress2() {
        String macSerial = "";
        try {
            WifiManager wifi = (WifiManager) AppConfig.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            macSerial = info.getMacAddress();
        } catch (Throwable t) {
            Log.e("DeviceUtils", "getMacAddress:", t);
        }

        return macSerial;
    }
}
