// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): the app-install native ad.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.i;

public class c extends a_2 {
    private final i videoController = new i();

    public c(CharSequence headline, CharSequence body, CharSequence callToAction, a_3 image) {
        super(headline, body, callToAction, image);
    }

    public i j() {
        return videoController;
    }

    /** Destroys the ad. */
    public void k() {
    }

    public interface a_2 {
        void a(c appInstallAd);
    }
}
