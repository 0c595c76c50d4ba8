package com.prirovik.ads.core;

/**
 * Ad listener.
 *
 * @param <T> type of the callback source.
 */
public interface AdListener<T> {

    /**
     * Called when the ad config has been loaded.
     */
    void onConfigLoaded(T source);

    /**
     * Called when an ad loaded successfully.
     *
     * @param source source.
     * @param ad     loaded ad.
     */
    void onAdLoaded(T source, Ad ad);

    /**
     * Called when an ad failed to load.
     *
     * @param source            source.
     * @param ad                failed ad.
     * @param googleAdErrorCode error code.
     */
    void onAdFailedToLoad(T source, Ad ad, int googleAdErrorCode);

    /**
     * Like onAdLoaded, these three pass the dispatching source first, then the ad the event is
     * about.
     */
    void onAdClosed(T source, Ad ad);

    /**
     * NativeAdList forwards clicks and opens to its own listener but only logs closes.
     */
    void onAdClicked(T source, Ad ad);

    void onAdOpened(T source, Ad ad);

}
