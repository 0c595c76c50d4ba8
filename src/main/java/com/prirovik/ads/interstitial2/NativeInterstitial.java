/*
 * Adapts a NativeAd into an InterstitialAd and registers itself as the native ad's listener.
 * Loaded, failed and clicked events from the native ad go to this object's listener, with itself
 * as opaque value and sender. Config, opened and closed events from the native ad are dropped.
 * Opened and closed reach the listener only through the public handleOpened and handleClosed. show
 * passes this instance to NativeInterstitialAdActivity through a static field and starts that
 * activity. isReady is true only when the native ad is ready and load has run since the last
 * reset.
 */
package com.prirovik.ads.interstitial2;

import android.content.Context;
import android.content.Intent;

import com.prirovik.ads.NativeInterstitialAdActivity;
import com.prirovik.ads.core.Ad;
import com.prirovik.ads.core.AdListener;
import com.prirovik.ads.nativead.NativeAd;
import com.prirovik.util.Logger;

public class NativeInterstitial implements AdListener, InterstitialAd {
    private boolean consumed;
    private final String adUnitId;
    private AdListener listener;
    private final Context context;
    protected NativeAd nativeAd;

    public NativeInterstitial(Context context, String adUnitId, NativeAd nativeAd) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.nativeAd = nativeAd;
        // Default validity of 15 minutes (900,000 ms). AdProvider.addAds calls setMaxAge on every
        // queued ad, which replaces it.
        nativeAd.setValidity(15 * 60 * 1000);
        nativeAd.setListener(this);
    }

    @Override
    public void onConfigLoaded(Object opaque) {
        // Each callback casts the opaque value to NativeAd, so a different opaque type throws
        // ClassCastException.
        ignoreCreated((NativeAd) opaque);
    }

    @Override
    public void onAdLoaded(Object opaque, Ad bySender) {
        handleLoaded((NativeAd) opaque, bySender);
    }

    @Override
    public void onAdFailedToLoad(Object opaque, Ad bySender, int errorCode) {
        handleFailed((NativeAd) opaque, bySender, errorCode);
    }

    @Override
    public void onAdClosed(Object opaque, Ad bySender) {
        ignoreClosed((NativeAd) opaque, bySender);
    }

    @Override
    public void onAdClicked(Object opaque, Ad bySender) {
        handleLeftApplication((NativeAd) opaque, bySender);
    }

    @Override
    public void onAdOpened(Object opaque, Ad bySender) {
        ignoreOpened((NativeAd) opaque, bySender);
    }

    @Override
    public void reset() {
        // Marks the ad used and resets the native ad, so isReady stays false until the next load.
        consumed = true;
        nativeAd.reset();
    }

    @Override
    public void setMaxAge(int maxAgeMillis) {
        nativeAd.setValidity(maxAgeMillis);
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    @Override
    public String getId() {
        return adUnitId;
    }

    @Override
    public String getAdType() {
        return nativeAd.getAdType();
    }

    @Override
    public <T extends Ad> void setListener(AdListener<T> tAdListener) {
        listener = tAdListener;
    }

    @Override
    public void show() {
        Logger.log("NativeInters", "show");
        // The static field holds only one ad, so a later show replaces any ad still pending there.
        NativeInterstitialAdActivity.pendingAd = this;
        Intent intent = new Intent(context, NativeInterstitialAdActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void load() {
        consumed = false;
        nativeAd.load();
    }

    @Override
    public boolean isLoading() {
        return nativeAd.isLoading();
    }

    @Override
    public boolean isReady() {
        return !consumed && nativeAd.isReady();
    }

    public void handleOpened(NativeAd bySender) {
        if (listener != null) {
            listener.onAdOpened(this, this);
        }
    }

    public void handleClosed(NativeAd bySender) {
        if (listener != null) {
            listener.onAdClosed(this, this);
        }
    }

    public void ignoreOpened(NativeAd bySender, Ad nativeAd) {
    }

    public void handleLeftApplication(NativeAd bySender, Ad nativeAd) {
        if (listener != null) {
            listener.onAdClicked(this, this);
        }
    }

    public void ignoreClosed(NativeAd bySender, Ad nativeAd) {
    }

    public void handleLoaded(NativeAd bySender, Ad nativeAd) {
        if (listener != null) {
            listener.onAdLoaded(this, this);
        }
    }

    public void handleFailed(NativeAd bySender, Ad nativeAd, int code) {
        if (listener != null) {
            listener.onAdFailedToLoad(this, this, code);
        }
    }

    public void ignoreCreated(NativeAd bySender) {

    }
}
