package com.prirovik.ads.interstitial2;

import android.content.Context;
import android.text.TextUtils;

import com.prirovik.ads.core.AdListener;
import com.prirovik.ads.core.config.AdParser;

import java.util.Map;

public class AdmobProvider extends AdProvider {
    private com.prirovik.ads.core.AdProvider adConfig;

    public AdmobProvider(Context context, AdListener<AdProvider> listener, com.prirovik.ads.core.AdProvider adConfig,
                         int maxAge, Map<String, InterstitialAd> adCache, AdParser specParser) {
        super(context, listener, maxAge, adCache, specParser);
        this.adConfig = adConfig;
    }

    @Override
    public void clear() {
        adConfig = null;
        super.clear();
    }

    @Override
    protected boolean isSupported(String type) {
        // Only these two network types are queued; loadFromJson drops every other type.
        return TextUtils.equals(type, "admob") || TextUtils.equals(type, "admobAOL");
    }

    @Override
    protected InterstitialAd createAd(Context context, String placementKey, String networkKey) {
        // placementKey becomes the ad unit id and the cache key. networkKey becomes the
        // placementId that load passes to adConfig.getAdRequest and that getAdType returns.
        return new AdmobInterstitial(context, placementKey, networkKey, adConfig);
    }
}
