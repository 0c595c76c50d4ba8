// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): the video options and their builder.
package com.google.android.gms.ads;

public class VideoOptions {
    public static class Builder {
        /**
         * The value is dropped, unlike the SDK, which keeps it.
         */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
