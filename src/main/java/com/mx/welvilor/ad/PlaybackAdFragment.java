package com.mx.welvilor.ad;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mx.welvilor.R;
import com.prirovik.ads.AdManager;
import com.prirovik.ads.nativead.NativeAd;
import com.prirovik.ads.nativead.NativeAdPanel;

/**
 * Shows the "playbackNative" ad at most once per visible period. adShown stops it being inflated
 * again until hideAd or onDestroyView resets it.
 */
public class PlaybackAdFragment extends Fragment {
    private ViewGroup rootView;
    private NativeAdPanel adHolder;
    private ViewGroup adContainer;
    private boolean adShown;
    private boolean viewCreated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.native_ad_playback_container, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adContainer = (ViewGroup) rootView.findViewById(R.id.ad_container);
        viewCreated = true;
        showAd();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        // Reset so that a recreated view shows the ad again.
        adShown = false;
    }

    private void showAd() {
        // All three checks must pass: not yet shown, view set up in onActivityCreated, and the
        // user visible hint.
        if (!adShown && viewCreated && getUserVisibleHint()) {
            adShown = true;

            adHolder = AdManager.getInstance().getNativeAd("playbackNative");
            // adHolder is assumed non-null here. A null ad just leaves the container as it was.
            NativeAd ad = adHolder.getReady();
            if (ad != null) {
                View nativeView = ad.inflateView(adContainer, true, R.layout.native_ad_playback);
                adContainer.removeAllViews();
                adContainer.addView(nativeView);
            }
        }
    }

    private void hideAd() {
        if (adShown && viewCreated) {
            adShown = false;

            adContainer.removeAllViews();
        }
    }

    @Override
    public void setUserVisibleHint(boolean userVisibleHint) {
        super.setUserVisibleHint(userVisibleHint);
        // With no view from getView, the hint change is ignored here. onActivityCreated calls
        // showAd once the view is set up.
        View view = getView();
        if (view != null) {
            if (!userVisibleHint) {
                view.setVisibility(View.GONE);
                hideAd();
            } else {
                view.setVisibility(View.VISIBLE);
                showAd();
            }
        }
    }

}
