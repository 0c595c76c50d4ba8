/*
 * Gives a group a fallback native ad when none is ready.
 */
package com.prirovik.ads.core.group;

import com.prirovik.ads.nativead.NativeAd;

public interface AdSupplier {
    NativeAd getAd();
}
