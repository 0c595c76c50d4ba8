// Stand-in for ExoPlayer (a media player, not served here): the adaptive track selection.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection {
    public static final class Factory implements TrackSelection.Factory {
        /**
         * bandwidthMeter is ignored, unlike in the library.
         */
        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
