// Stand-in for ExoPlayer (a media player, not served here): the default track selector; getCurrentMappedTrackInfo()
// gives the tracks the player mapped last.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends MappingTrackSelector {
    private volatile MappedTrackInfo current;

    /**
     * Unlike in the library, adaptiveFactory is ignored.
     */
    public DefaultTrackSelector(TrackSelection.Factory adaptiveFactory) {
    }

    public MappedTrackInfo getCurrentMappedTrackInfo() {
        return current;
    }

    public void onTracksMapped(MappedTrackInfo info) {
        current = info;
    }
}
