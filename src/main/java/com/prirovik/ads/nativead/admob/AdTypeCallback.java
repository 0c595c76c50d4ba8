package com.prirovik.ads.nativead.admob;

/**
 * Called with the resolved NativeAdType and the b it was resolved for.
 */
public interface AdTypeCallback {
    void onAdTypeResolved(NativeAdType adType, com.google.android.gms.ads.b adData);
}
