// Stand-in for ExoPlayer (a media player, not served here): the default track selector; a() gives the tracks the player
// mapped last.
package com.google.android.exoplayer2.c;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;

public class c extends MappingTrackSelector {
    private volatile MappedTrackInfo current;

    public c(TrackSelection.Factory adaptiveFactory) {
    }

    public MappedTrackInfo a() {
        return current;
    }

    public void onTracksMapped(MappedTrackInfo info) {
        current = info;
    }
}
