// Stand-in for ExoPlayer (a media player, not served here): the default data source factory: it hands on to its base
// factory.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSource.Factory {
    private final DataSource.Factory baseFactory;

    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter listener, DataSource.Factory baseFactory) {
        this.baseFactory = baseFactory;
    }

    @Override
    public DataSource createDataSource() {
        // All URIs use baseFactory; the library reads local ones itself.
        return baseFactory.createDataSource();
    }
}
