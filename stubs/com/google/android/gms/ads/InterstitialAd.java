// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): the interstitial ad. It loads by the stand-in's request rules; show opens and, as nothing
// is drawn, closes it at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private final Context context;
    private String unitId;
    private AdListener listener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getAdUnitId() {
        return unitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored; without a unit id the load fails through the listener, where the SDK
     * throws IllegalStateException.
     */
    public void loadAd(AdRequest request) {
        loading = true;
        loaded = false;
        StandInAds.answer(context, unitId, new StandInAds.Answer() {
            @Override
            public void filled() {
                loading = false;
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void failed(int errorCode) {
                loading = false;
                if (listener != null) {
                    listener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            if (listener != null) {
                listener.onAdOpened();
                listener.onAdClosed();
            }
        }
    }
}
