// Stand-in for ExoPlayer (a media player, not served here): the factory of one kind of track selection.
package com.google.android.exoplayer2.trackselection;

public final class RandomTrackSelection {
    public static final class Factory implements TrackSelection.Factory {
    }
}
