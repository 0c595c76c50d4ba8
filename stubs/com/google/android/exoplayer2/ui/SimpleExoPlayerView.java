// Stand-in for ExoPlayer (a media player, not served here): the view that would show the video; the stand-in renders
// nothing and shows black.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {
    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF000000);
    }

    public void setUseController(boolean useController) {
    }

    public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
    }

    /**
     * The player is dropped; the library's view shows its video.
     */
    public void setPlayer(SimpleExoPlayer player) {
    }
}
