/*
 * Wraps a Google Mobile Ads interstitial as an InterstitialAd and registers itself as that ad's
 * SDK listener, so SDK events reach the one listener set through setListener with this object as
 * both opaque value and sender. load builds its request from adConfig using placementId. If that
 * throws, a failure with a fixed code is posted to the listener instead. isReady needs three
 * things: load has run since the last reset, the SDK reports the ad as loaded, and the age limit
 * measured from the last onAdLoaded has not passed.
 */
package com.prirovik.ads.interstitial2;

import android.content.Context;
import android.os.Handler;

import com.prirovik.ads.core.Ad;
import com.prirovik.ads.core.AdListener;
import com.prirovik.util.Logger;

public class AdmobInterstitial extends com.google.android.gms.ads.AdListener implements InterstitialAd {
    private boolean consumed;
    private String placementId;
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    private com.prirovik.ads.core.AdProvider adConfig;
    private AdListener listener;
    private final String adUnitId;
    private long loadedAt;
    private int maxAge = -1;
    private final Handler handler;
    private Runnable loadTimeoutTask;

    public AdmobInterstitial(Context context, String adUnitId, String placementId, com.prirovik.ads.core.AdProvider adConfig) {
        this.placementId = placementId;
        this.adConfig = adConfig;
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        this.adUnitId = adUnitId;

        // new Handler() binds to the Looper of the constructing thread, so this object must be
        // built on a thread that has one; the posted failure later runs on that thread.
        handler = new Handler();

        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(this);
    }

    @Override
    public void reset() {
        consumed = true;
    }

    @Override
    public void setMaxAge(int maxAgeMillis) {
        maxAge = maxAgeMillis;
    }

    @Override
    public <T extends Ad> void setListener(AdListener<T> tAdListener) {
        listener = tAdListener;
    }

    @Override
    public void load() {
        Logger.log("admobInters", "load : " + interstitialAd.getAdUnitId());
        // Clearing consumed here is what lets isReady become true again after reset, once the new
        // ad has loaded.
        consumed = false;
        try {
            interstitialAd.loadAd(adConfig.getAdRequest(placementId));
        } catch (Throwable e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);

            // report the failure to the listener after a short delay
            loadTimeoutTask = new Runnable() {
                @Override
                public void run() {
                    loadTimeoutTask = null;
                    if (listener != null) {
                        listener.onAdFailedToLoad(AdmobInterstitial.this, AdmobInterstitial.this, 1000008);
                    }
                }
            };
            handler.postDelayed(loadTimeoutTask, 100);
        }
    }

    @Override
    public void show() {
        interstitialAd.show();
    }

    @Override
    public boolean isLoading() {
        return loadTimeoutTask != null || interstitialAd.isLoading();
    }

    @Override
    public boolean isReady() {
        return !consumed && interstitialAd.isLoaded() && !isExpired();
    }

    @Override
    public String getAdType() {
        // AdmobProvider fills placementId with the spec's network type, so this returns that type
        // and not the ad unit id.
        return placementId;
    }

    @Override
    public String getId() {
        return adUnitId;
    }

    private boolean isExpired() {
        // A maxAge of zero or less, including the default -1, turns the limit off. With maxAge
        // 60000 and loadedAt 1,000,000, the ad counts as expired from time 1,060,001.
        return maxAge > 0 && System.currentTimeMillis() - loadedAt > maxAge;
    }

    @Override
    public void onAdClosed() {
        Logger.log("admobInters", "onAdClosed : " + interstitialAd.getAdUnitId());
        if (listener != null) {
            listener.onAdClosed(this, this);
        }
    }

    @Override
    public void onAdFailedToLoad(int i) {
        Logger.log("admobInters", "failed : " + interstitialAd.getAdUnitId() + " : " + i);
        if (listener != null) {
            listener.onAdFailedToLoad(this, this, i);
        }
    }

    @Override
    public void onAdLeftApplication() {
        // Only logged; clicks are not passed to the listener from this class.
        Logger.log("admobInters", "onAdLeftApplication : " + interstitialAd.getAdUnitId());
    }

    @Override
    public void onAdOpened() {
        Logger.log("admobInters", "onAdOpened : " + interstitialAd.getAdUnitId());
        if (listener != null) {
            listener.onAdOpened(this, this);
        }
    }

    @Override
    public void onAdLoaded() {
        Logger.log("admobInters", "loaded : " + interstitialAd.getAdUnitId());
        // This timestamp starts the age window that isExpired checks.
        loadedAt = System.currentTimeMillis();
        if (listener != null) {
            listener.onAdLoaded(this, this);
        }
    }
}
