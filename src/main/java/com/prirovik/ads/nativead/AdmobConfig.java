/*
 * Supplies the AdMob and publisher request objects used when native ads are requested.
 */
package com.prirovik.ads.nativead;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

public interface AdmobConfig {

    AdRequest getAdRequest();

    PublisherAdRequest getPublisherAdRequest();
}
