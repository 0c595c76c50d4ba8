// Stand-in for ExoPlayer (a media player, not served here): the HLS media source; the stand-in reads the playlist's URI as one stream.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

public class HlsMediaSource {
    public static class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /**
         * Unlike in the library, handler and listener receive no events.
         */
        public MediaSource createMediaSource(Uri uri, Handler handler, MediaSourceEventListener listener) {
            return new MediaSource(uri, dataSourceFactory);
        }
    }
}
