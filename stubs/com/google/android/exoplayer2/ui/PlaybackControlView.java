// Stand-in for ExoPlayer (a media player, not served here): the playback controls' visibility listener.
package com.google.android.exoplayer2.ui;

public class PlaybackControlView {
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }
}
