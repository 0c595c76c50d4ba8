// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): the content native ad.
package com.google.android.gms.ads.formats;

public class d extends a_2 {
    public d(CharSequence headline, CharSequence body, CharSequence callToAction, a_3 image) {
        super(headline, body, callToAction, image);
    }

    public interface a_2 {
        void a(d contentAd);
    }
}
