// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): the native ad loader. A filled request makes an app-install ad when that
// format was asked for, else a content ad, with texts from the unit id.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {
    private final Builder builder;

    AdLoader(Builder builder) {
        this.builder = builder;
    }

    /**
     * The request is ignored: the result depends only on the unit id and the network, where the
     * SDK sends the request to its ad server.
     */
    public void loadAd(AdRequest request) {
        load();
    }

    public void loadAd(PublisherAdRequest request) {
        load();
    }

    private void load() {
        StandInAds.answer(builder.context, builder.unitId, new StandInAds.Answer() {
            @Override
            public void filled() {
                String id = builder.unitId;
                NativeAd.Image image = new NativeAd.Image();
                // With both formats asked for, an app-install ad always comes back; the SDK may
                // answer with either format.
                if (builder.appInstallListener != null) {
                    builder.appInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd(
                            "Ad " + id, "Sponsored by " + id, "Install", image));
                } else if (builder.contentListener != null) {
                    builder.contentListener.onContentAdLoaded(new NativeContentAd(
                            "Ad " + id, "Sponsored by " + id, "Open", image));
                }
            }

            @Override
            public void failed(int errorCode) {
                if (builder.listener != null) {
                    builder.listener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }

    public static class Builder {
        final Context context;
        final String unitId;
        NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        NativeContentAd.OnContentAdLoadedListener contentListener;
        AdListener listener;

        public Builder(Context context, String unitId) {
            this.context = context;
            this.unitId = unitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The options are dropped here, unlike the SDK, which applies them to the loaded ads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
