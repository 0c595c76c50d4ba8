// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): the content native ad.
package com.google.android.gms.ads.formats;

public class NativeContentAd extends NativeAd {
    public NativeContentAd(CharSequence headline, CharSequence body, CharSequence callToAction, Image image) {
        super(headline, body, callToAction, image);
    }

    /**
     * The same image that getImages gives.
     */
    public Image getLogo() {
        return image;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd contentAd);
    }
}
