// Stand-in for the Facebook Audience Network SDK (an ad service, not served here): the view that would play an ad's media.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class k extends FrameLayout {
    public k(Context context) {
        super(context);
    }

    public void setNativeAd(m nativeAd) {
    }
}
