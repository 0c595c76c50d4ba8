// Stand-in for ExoPlayer (a media player, not served here): the adaptive track selection.
package com.google.android.exoplayer2.c;

import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.i;

public final class a_2 {
    public static final class a_3 implements TrackSelection.Factory {
        public a_3(i bandwidthMeter) {
        }
    }
}
