// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): a native ad's texts and images.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.List;

public abstract class NativeAd {
    private final CharSequence headline;
    private final CharSequence body;
    private final CharSequence callToAction;
    final Image image;

    NativeAd(CharSequence headline, CharSequence body, CharSequence callToAction, Image image) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.image = image;
    }

    public CharSequence getHeadline() {
        return headline;
    }

    public List<Image> getImages() {
        // Always this one image, which is also the icon or logo; the SDK's list comes from the ad.
        return Collections.singletonList(image);
    }

    public CharSequence getBody() {
        return body;
    }

    public CharSequence getCallToAction() {
        return callToAction;
    }

    /** An ad image: a plain coloured placeholder. */
    public static class Image {
        private final Drawable drawable = new ColorDrawable(0xFF3F51B5);

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
