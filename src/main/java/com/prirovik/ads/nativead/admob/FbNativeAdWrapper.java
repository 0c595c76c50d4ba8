/*
 * Puts a timeout around a FbNativeAdLoader so that each load() accepted while idle ends in one
 * loaded or failed report to this object's listener. The wrapper is the loader's listener. Either
 * the loader's callback or the Handler timer clears the loading flag first, and the other is then
 * cancelled or ignored. The loading and ready flags are the shared state, and isReady() also asks
 * the loader, so a reset or expiry there still counts. The remaining calls are passed straight to
 * the loader.
 */
package com.prirovik.ads.nativead.admob;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.NativeAd.MediaCacheFlag;
import com.prirovik.ads.core.Ad;
import com.prirovik.ads.core.AdListener;
import com.prirovik.ads.nativead.NativeAd;
import com.prirovik.util.Logger;

import java.util.EnumSet;

public class FbNativeAdWrapper implements NativeAd, AdListener<NativeAd> {
    /**
     * Created with no Looper argument, so it posts to the constructing thread's Looper; that
     * thread must have one.
     */
    private final Handler handler;
    private FbNativeAdLoader loader;
    private boolean loading;
    private boolean ready;
    private AdListener listener;

    public FbNativeAdWrapper(Context context, String adKey, String fbPlacementId, EnumSet<MediaCacheFlag> adTypes, int layoutId) {
        loader = new FbNativeAdLoader(context, adKey, fbPlacementId, adTypes, layoutId);
        loader.setListener(this);
        handler = new Handler();
    }

    @Override
    public void reset() {
        loader.reset();
    }

    @Override
    public String getAdType() {
        return loader.getAdType();
    }

    @Override
    public String getId() {
        return loader.getId();
    }

    @Override
    public void load() {
        // A load() made while one is pending does nothing; the pending load supplies the result.
        if (!loading) {
            Logger.debug("fbNativeAdWrap", "load : " + loader.getId() + " loading : " + loader.isLoading());
            loading = true;
            ready = false;
            // There are three cases. If the loader is still busy from an earlier request, the
            // wrapper waits up to 15 s for its callback. If the loader already holds a valid ad,
            // that ad is reported from cache after 100 ms. Otherwise a new load starts with a 30 s
            // limit.
            if (loader.isLoading()) {
                scheduleTimeout(15000, false);
            } else if (loader.isReady()) {
                scheduleTimeout(100, true);
            } else {
                loader.load();
                scheduleTimeout(30000, false);
            }
        }
    }

    private void scheduleTimeout(int timeout, final boolean fromCache) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onTimeout(fromCache);
            }
        }, timeout);
    }

    private void cancelTimeout() {
        // A null token removes every pending timeout posted on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    private void onTimeout(boolean fromCache) {
        Logger.debug("fbNativeAdWrap", "onTimeout");

        loading = false;
        ready = false;
        // Only the cache path can succeed on timeout, and only when the loader's ad is still valid
        // as the timer fires; every other timeout reports a failure.
        if (fromCache && loader.isReady()) {
            ready = true;
        }
        if (listener != null) {
            if (ready) {
                listener.onAdLoaded(this, this);
            } else {
                // Error code reported for a timed-out load.
                listener.onAdFailedToLoad(this, this, 1047228);
            }
        }
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean isReady() {
        // The loader's check adds reset and expiry, which the ready flag alone does not track.
        return ready && loader.isReady();
    }

    @Override
    public View inflateView(ViewGroup parent, boolean attachRoot) {
        return loader.inflateView(parent, attachRoot);
    }

    @Override
    public View inflateView(ViewGroup parent, boolean attachRoot, int layoutId) {
        return loader.inflateView(parent, attachRoot, layoutId);
    }

    @Override
    public <T extends Ad> void setListener(AdListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void setValidity(int timeoutMillis) {
        loader.setValidity(timeoutMillis);
    }

    @Override
    public void onAdClosed(NativeAd advertisement, Ad ad) {

    }

    @Override
    public void onAdClicked(NativeAd advertisement, Ad ad) {
        if (listener != null) {
            listener.onAdClicked(this, this);
        }
    }

    @Override
    public void onAdOpened(NativeAd advertisement, Ad ad) {

    }

    @Override
    public void onConfigLoaded(NativeAd advertisement) {

    }

    @Override
    public void onAdLoaded(NativeAd advertisement, Ad ad) {
        // Loader results that arrive after a timeout has cleared loading are dropped.
        if (loading) {
            loading = false;
            ready = true;

            this.cancelTimeout();

            if (listener != null) {
                listener.onAdLoaded(this, this);
            }
        }
    }

    @Override
    public void onAdFailedToLoad(NativeAd advertisement, Ad ad, int errorCode) {
        if (loading) {
            loading = false;
            ready = false;

            this.cancelTimeout();

            if (listener != null) {
                listener.onAdFailedToLoad(this, this, errorCode);
            }
        }
    }
}
