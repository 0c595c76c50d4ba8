// Stand-in for ExoPlayer (a media player, not served here): the DASH media source factory; the stand-in reads the manifest's URI as one stream.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

public class DashMediaSource {
    public static class Factory {
        private final DefaultDashChunkSource.Factory chunkSourceFactory;

        /**
         * manifestFactory is dropped; the library loads the manifest with it.
         */
        public Factory(DefaultDashChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestFactory) {
            this.chunkSourceFactory = chunkSourceFactory;
        }

        public MediaSource createMediaSource(Uri uri, Handler handler, MediaSourceEventListener listener) {
            return new MediaSource(uri, chunkSourceFactory.dataSourceFactory);
        }
    }
}
