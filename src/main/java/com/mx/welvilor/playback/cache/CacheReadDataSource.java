/*
 * Serves playback bytes from an already opened stream over cached data, handing them out until the
 * stream runs dry and then reporting end of input. `open` and `getUri` throw, so the caller must
 * supply a stream that is already positioned and only call `read` and `close`.
 */
package com.mx.welvilor.playback.cache;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.io.InputStream;

public class CacheReadDataSource implements DataSource {

    private InputStream inputStream;

    public CacheReadDataSource(InputStream stream){
        inputStream = stream;
    }

    @Override
    public long open(DataSpec dataSpec) {
        throw new RuntimeException();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {

        if(inputStream != null){

            int nRead = inputStream.read(buffer, offset, readLength);

            // A result of zero or less ends the source: the stream is closed and dropped, and this
            // call and every later one return -1.
            if(nRead > 0) {

                return nRead;
            }else{
                // no more cached data, close the stream
                inputStream.close();
                inputStream = null;
            }
        }

        return -1;
    }

    @Override
    public Uri getUri() {
        throw new RuntimeException();
    }

    @Override
    public void close() throws IOException {
        // Closing twice, or after the stream ran out, does nothing because the field is already
        // null.
        if(inputStream != null) {
            inputStream.close();
            inputStream = null;
        }
    }
}
