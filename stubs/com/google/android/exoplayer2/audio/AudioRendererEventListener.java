// Stand-in for ExoPlayer (a media player, not served here): the audio renderer's event listener.
package com.google.android.exoplayer2.audio;

public interface AudioRendererEventListener {
}
