// Stand-in for ExoPlayer (a media player, not served here): the DASH chunk source factory.
package com.google.android.exoplayer2.source.dash.f;

import com.google.android.exoplayer2.upstream.DataSource;

public class a_2 {
    public final DataSource.Factory dataSourceFactory;

    public a_2(DataSource.Factory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
    }
}
