package com.prirovik.ads.core;

import com.google.android.gms.ads.c;

/**
 * Implementations decide how a key maps to the instance returned.
 */
public interface AdProvider {
    c getAdView(String key);
}
