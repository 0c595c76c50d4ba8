package com.prirovik.ads.nativead;

import com.google.android.gms.ads.doubleclick.d;

/**
 * Passed to NativeAdType.bindAd each time an Admob request is built.
 */
public interface AdmobConfig {

    com.google.android.gms.ads.c getAdSize();

    d getPublisherAdView();
}
