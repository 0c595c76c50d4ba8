package com.mx.welvilor.playback.cache;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Write data to both a data source and an output stream when data flows.
 */
public class CacheWriteDataSource implements DataSource {

    private DataSource upstream;
    private OutputStream cacheStream;

    public CacheWriteDataSource(DataSource upstream, OutputStream cacheStream){
        this.upstream = upstream;
        this.cacheStream = cacheStream;
    }

    @Override
    public long open(DataSpec dataSpec) {
        throw new RuntimeException();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {

        // Only bytes actually read are copied to the cache. The end-of-input result passes through
        // unchanged.
        int nRead = upstream.read(buffer, offset, readLength);

        if(nRead > 0) {
            cacheStream.write(buffer, offset, nRead);
        }

        return nRead;
    }

    @Override
    public Uri getUri() {
        return upstream.getUri();
    }

    @Override
    public void close() throws IOException {
        // Closes the cache file before the upstream source, which is closed even if the file fails.
        try {
            cacheStream.close();
        } finally {
            upstream.close();
        }
    }
}
