package com.mx.welvilor.playback.cache;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;

public class CachingDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final DataSource.Factory upstreamFactory;

    /**
     * @param context A context.
     * @param upstreamFactory the upstream {@link DataSource.Factory} from which to read data.
     */
    public CachingDataSourceFactory(Context context, DataSource.Factory upstreamFactory) {

        this.context = context;
        this.upstreamFactory = upstreamFactory;
    }

    @Override
    public DataSource createDataSource() {
        // Each source wraps a fresh upstream, since a CachingDataSource handles one stream at a
        // time.
        return new CachingDataSource(context, upstreamFactory.createDataSource());
    }
}
