/*
 * Declares a native ad that can be loaded, checked, reset and given a maximum age, and that builds
 * its own view from the loaded content.
 */
package com.prirovik.ads.nativead;

import android.view.View;
import android.view.ViewGroup;

import com.prirovik.ads.core.Ad;
import com.prirovik.ads.core.AdListener;

public interface NativeAd extends Ad {
    void setValidity(int maxAgeMillis);

    @Override
    void load();

    @Override
    boolean isLoading();

    @Override
    boolean isReady();

    @Override
    String getAdType();

    @Override
    String getId();

    @Override
    void reset();

    @Override
    <T extends Ad> void setListener(AdListener<T> listener);

    /**
     * Builds a view filled with the loaded ad; this form leaves the layout choice to the
     * implementation.
     */
    View inflateView(ViewGroup parent, boolean inflateAll);

    View inflateView(ViewGroup parent, boolean inflateAll, int layoutId);

}
