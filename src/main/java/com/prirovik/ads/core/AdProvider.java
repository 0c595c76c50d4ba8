/*
 * Supplies an ad request for a given key to code loading ads.
 */
package com.prirovik.ads.core;

import com.google.android.gms.ads.AdRequest;

public interface AdProvider {
    AdRequest getAdRequest(String key);
}
