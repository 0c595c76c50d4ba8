// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): the app-install native ad.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

public class NativeAppInstallAd extends NativeAd {
    private final VideoController videoController = new VideoController();

    public NativeAppInstallAd(CharSequence headline, CharSequence body, CharSequence callToAction, Image image) {
        super(headline, body, callToAction, image);
    }

    public Image getIcon() {
        return image;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    /**
     * Does nothing, unlike the SDK, which releases the ad here.
     */
    public void destroy() {
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd);
    }
}
