// Stand-in for ExoPlayer (a media player, not served here): the selected tracks.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
