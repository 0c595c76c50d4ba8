// Stand-in for the Facebook Audience Network SDK (an ad service, not served here): the view that would play an ad's media.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    /**
     * Binds nothing, unlike the SDK.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
