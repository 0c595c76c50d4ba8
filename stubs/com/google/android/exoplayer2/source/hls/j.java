// Stand-in for ExoPlayer (a media player, not served here): the HLS media source; the stand-in reads the playlist's URI as one stream.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.m;
import com.google.android.exoplayer2.source.n;
import com.google.android.exoplayer2.upstream.DataSource;

public class j {
    public static class a_2 {
        private final DataSource.Factory dataSourceFactory;

        public a_2(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public m a(Uri uri, Handler handler, n listener) {
            return new m(uri, dataSourceFactory);
        }
    }
}
