/*
 * Fills rootView's ad_container with the native ad at a feed index, taken from the ad list named
 * by adKey. When an ad exists, the container and the optional divider are shown; otherwise both
 * are hidden.
 */
package com.mx.welvilor.ad;

import android.view.View;
import android.view.ViewGroup;

import com.mx.welvilor.R;
import com.prirovik.ads.AdManager;
import com.prirovik.ads.core.group.NativeAdList;
import com.prirovik.ads.nativead.NativeAd;

public class NativeAdSlot {
    private String adKey;
    private ViewGroup adContainer;
    private View adDivider;

    public NativeAdSlot(String adKey, View rootView, Boolean hasDivider) {
        this.adKey = adKey;
        adContainer = (ViewGroup) rootView.findViewById(R.id.ad_container);
        // hasDivider must be non-null, since unboxing a null Boolean throws; false leaves
        // adDivider null and the divider untouched.
        if (hasDivider) {
            adDivider = rootView.findViewById(R.id.ad_divider);
        }
    }

    public void loadAd(int index) {
        bindAd(index, adContainer, adKey);
    }

    private void bindAd(int feedIndex, ViewGroup adContainer, String adKey) {
        NativeAdList nativeAdList = AdManager.getInstance().getVideoAd(adKey);
        // Returning here skips removeAllViews, so views from an earlier bind stay in place.
        if (nativeAdList == null) {
            return ;
        }
        adContainer.removeAllViews();

        NativeAd ad = nativeAdList.getAdAt(feedIndex);
        if (ad != null) {
            adContainer.setVisibility(View.VISIBLE);
            if (adDivider != null) {
                adDivider.setVisibility(View.VISIBLE);
            }
            // The ad inflates into the two-column layout and fills the container.
            View adView = ad.inflateView(adContainer, true, R.layout.native_ad_list_column2);
            adContainer.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            adContainer.setVisibility(View.GONE);
            if (adDivider != null) {
                adDivider.setVisibility(View.GONE);
            }
        }
    }

}
