package com.mx.welvilor.playback.cache;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class contains one input stream and one output stream that are used to write data to a file.
 * Data from cache will be supplied firstly in {@link #read(byte[], int, int)}. When cache is exhausted,
 * data from upstream will be supplied and written to cache.
 */
public class CacheTeeDataSource implements DataSource {

    /**
     * Upstream is opened lazily. A null fileOutputStream means upstream has not been opened yet.
     */
    private DataSource upstream;
    private InputStream cacheInputStream;
    private FileOutputStream fileOutputStream;
    private String cacheFilePath;
    private final DataSpec dataSpec;

    /**
     *
     * @param upstream the upstream data source
     * @param cacheInputStream the input stream of the cache file
     * @param cacheFilePath the output cache file path
     * @param dataSpec the data spec for the part that is not cached yet
     */
    public CacheTeeDataSource(DataSource upstream, InputStream cacheInputStream, String cacheFilePath, DataSpec dataSpec){
        this.upstream = upstream;
        this.cacheInputStream = cacheInputStream;
        this.cacheFilePath = cacheFilePath;
        this.dataSpec = dataSpec;
    }


    @Override
    public long open(DataSpec dataSpec) {
        throw new RuntimeException();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {

        // Cached bytes are served first. Once the cache returns no data, its stream is closed and
        // later reads go upstream.
        if(cacheInputStream != null) {
            int nRead = cacheInputStream.read(buffer, offset, readLength);
            if(nRead > 0){
                return nRead;
            }else{
                cacheInputStream.close();
                cacheInputStream = null;
            }
        }

        if(fileOutputStream == null){
            // activate upstream now
            upstream.open(dataSpec);

            // Append mode puts new upstream bytes after the cached ones in the same file. If the
            // file cannot be opened, the upstream just opened is closed again.
            try {
                fileOutputStream = new FileOutputStream(cacheFilePath, true);
            } catch (IOException e) {
                upstream.close();
                throw e;
            }
        }

        int nRead = upstream.read(buffer, offset, readLength);
        if(nRead > 0) {
            fileOutputStream.write(buffer, offset, nRead);
        }

        return nRead;
    }

    @Override
    public Uri getUri() {
        return dataSpec.uri;
    }

    @Override
    public void close() throws IOException {
        if(cacheInputStream != null){
            cacheInputStream.close();
            cacheInputStream = null;
        }

        // Upstream is closed only if it was opened, which is tracked by fileOutputStream being
        // set.
        if(fileOutputStream != null) {
            fileOutputStream.close();
            fileOutputStream = null;

            upstream.close();
        }
    }
}
