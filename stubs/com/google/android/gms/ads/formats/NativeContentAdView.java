// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): the frame that registers a native ad's views.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeContentAdView extends FrameLayout {
    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * These setters keep nothing; the SDK registers these views to track clicks and impressions.
     */
    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void setImageView(View view) {
    }

    public void setLogoView(View view) {
    }

    public void setNativeAd(NativeAd nativeAd) {
    }
}
