// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): the view that would play an ad's video.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
