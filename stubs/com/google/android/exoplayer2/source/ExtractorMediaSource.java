// Stand-in for ExoPlayer (a media player, not served here): the progressive media source factory.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.upstream.DataSource;

public class ExtractorMediaSource {
    public static class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /**
         * Unlike in the library, handler and listener get no events here.
         */
        public MediaSource createMediaSource(Uri uri, Handler handler, MediaSourceEventListener listener) {
            return new MediaSource(uri, dataSourceFactory);
        }
    }
}
