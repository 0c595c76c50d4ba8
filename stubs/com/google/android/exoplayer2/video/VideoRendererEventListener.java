// Stand-in for ExoPlayer (a media player, not served here): the video renderer's event listener.
package com.google.android.exoplayer2.video;

/**
 * Declares no callbacks, unlike ExoPlayer's listener.
 */
public interface VideoRendererEventListener {
}
