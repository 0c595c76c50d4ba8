package com.prirovik.ads.nativead.admob;

import com.google.android.gms.ads.AdLoader;

/**
 * Called with the resolved NativeAdType and the AdLoader it was resolved for.
 */
public interface AdTypeCallback {
    void onAdTypeResolved(NativeAdType adType, AdLoader adData);
}
