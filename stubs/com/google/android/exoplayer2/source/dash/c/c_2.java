// Stand-in for ExoPlayer (a media player, not served here): the DASH media source factory; the stand-in reads the manifest's URI as one stream.
package com.google.android.exoplayer2.source.dash.c;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.m;
import com.google.android.exoplayer2.source.n;
import com.google.android.exoplayer2.upstream.DataSource;

public class c_2 {
    private final com.google.android.exoplayer2.source.dash.f.a_2 chunkSourceFactory;

    public c_2(com.google.android.exoplayer2.source.dash.f.a_2 chunkSourceFactory, DataSource.Factory manifestFactory) {
        this.chunkSourceFactory = chunkSourceFactory;
    }

    public m a(Uri uri, Handler handler, n listener) {
        return new m(uri, chunkSourceFactory.dataSourceFactory);
    }
}
