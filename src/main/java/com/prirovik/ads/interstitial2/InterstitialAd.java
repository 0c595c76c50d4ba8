package com.prirovik.ads.interstitial2;

import com.prirovik.ads.core.Ad;

/**
 * AdProvider sets the max age on every ad it enqueues and calls show only on the ready one.
 */
public interface InterstitialAd extends Ad {
    /**
     * Maximum age in millisecond for the ad, after which it<br>
     * should report not ready and not safe to be shown
     */
    public void setMaxAge(int maxAge);

    /**
     * Loads an ad
     */
    @Override
    public void load();

    /**
     * Shows the ad. Should only be called if the ad is ready
     * as reported by the instance
     */
    public void show();
}
