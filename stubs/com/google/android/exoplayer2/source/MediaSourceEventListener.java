// Stand-in for ExoPlayer (a media player, not served here): the media source's event listener.
package com.google.android.exoplayer2.source;

public interface MediaSourceEventListener {
}
