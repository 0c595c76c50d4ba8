// Stand-in for ExoPlayer (a media player, not served here): media sources played one after another.
package com.google.android.exoplayer2.source;

public class ConcatenatingMediaSource extends MediaSource {
    public final MediaSource[] sources;

    public ConcatenatingMediaSource(MediaSource... sources) {
        super(sources[0].uri, sources[0].dataSourceFactory);
        this.sources = sources;
    }
}
