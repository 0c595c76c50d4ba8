// Stand-in for ExoPlayer (a media player, not served here): the progressive media source factory.
package com.google.android.exoplayer2.source.j;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.m;
import com.google.android.exoplayer2.source.n;
import com.google.android.exoplayer2.upstream.DataSource;

public class c {
    private final DataSource.Factory dataSourceFactory;

    public c(DataSource.Factory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
    }

    public m a(Uri uri, Handler handler, n listener) {
        return new m(uri, dataSourceFactory);
    }
}
