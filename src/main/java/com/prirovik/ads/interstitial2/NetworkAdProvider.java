/*
 * Builds native-backed interstitials for every spec type that NativeAdType.fromKey recognises. The
 * "fb" key gets a NativeAd from FbNativeAdLoader. Other keys get an AdmobNativeAd that receives
 * this provider as its AdTypeCallback. Each native ad is wrapped in a NativeInterstitial under the
 * placement key, and every one gets the same timeout.
 */
package com.prirovik.ads.interstitial2;

import android.content.Context;

import com.facebook.ads.NativeAd.MediaCacheFlag;
import com.prirovik.ads.core.AdListener;
import com.prirovik.ads.core.config.AdParser;
import com.prirovik.ads.nativead.AdmobConfig;
import com.prirovik.ads.nativead.NativeAd;
import com.prirovik.ads.nativead.admob.AdTypeCallback;
import com.prirovik.ads.nativead.admob.AdmobNativeAd;
import com.prirovik.ads.nativead.admob.FbNativeAdLoader;
import com.prirovik.ads.nativead.admob.NativeAdType;

import java.util.Map;

public class NetworkAdProvider extends AdProvider implements AdTypeCallback {
    private AdmobConfig networkConfig;
    private final int timeoutMillis;

    public NetworkAdProvider(Context context, AdListener<AdProvider> listener, int timeoutMillis,
                             AdmobConfig networkConfig, int maxAge, Map<String, InterstitialAd> adCache, AdParser specParser) {
        super(context, listener, maxAge, adCache, specParser);
        this.timeoutMillis = timeoutMillis;
        this.networkConfig = networkConfig;
    }

    @Override
    protected boolean isSupported(String type) {
        return NativeAdType.fromKey(type) != null;
    }

    @Override
    protected InterstitialAd createAd(Context context, String placementKey,
                                      String networkKey) {
        NativeAdType adType = NativeAdType.fromKey(networkKey);
        if (adType == null) {
            // Returning null makes addAds skip the spec without caching anything.
            return null;
        }

        NativeAd nad;
        if ("fb".equals(networkKey)) {
            nad = FbNativeAdLoader.create(context, networkKey, placementKey, MediaCacheFlag.ALL, timeoutMillis);
        } else {
            nad = new AdmobNativeAd(context, adType, this, placementKey, timeoutMillis);
        }
        return new NativeInterstitial(context, placementKey, nad);
    }

    @Override
    public void onAdTypeResolved(NativeAdType type, com.google.android.gms.ads.AdLoader request) {
        // Reached through the AdTypeCallback given to each AdmobNativeAd; the resolved type binds
        // the loader request to the shared networkConfig.
        type.bindAd(request, networkConfig);
    }
}
