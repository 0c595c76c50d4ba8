// Stand-in for ExoPlayer (a media player, not served here): what a renderer can do with a track.
package com.google.android.exoplayer2;

public interface RendererCapabilities {
    int FORMAT_HANDLED = 4;
    int ADAPTIVE_NOT_SUPPORTED = 0;
}
