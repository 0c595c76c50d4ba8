// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): the video controller of a native ad.
package com.google.android.gms.ads;

public class VideoController {
    /** Whether the ad has video content: the stand-in's ads have none. */
    public boolean hasVideoContent() {
        return false;
    }
}
