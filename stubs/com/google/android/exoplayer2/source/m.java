// Stand-in for ExoPlayer (a media player, not served here): a media source: a URI and the factory of the DataSource that reads it.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public class m {
    public final Uri uri;
    public final DataSource.Factory dataSourceFactory;

    public m(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }
}
