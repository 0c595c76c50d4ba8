package com.mx.welvilor.playback.cache;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.prirovik.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This is a wrapper class that checks and stores the files to a cache. It handles the logic if the
 * file is coming from the cache or is a new file that is saved to the cache as well. This handler
 * works at only one stream per Datasource.
 */
public class CachingDataSource  implements DataSource {

    /**
     * Shared by all instances. It is built once, on the first open, from that call's cache
     * directory.
     */
    private static LruFileCache cacheEvictor;

    private final Context context;
    private File cacheFile;

    private DataSource upstreamSource;
    private DataSource currentSource;
    private DataSpec dataSpec;

    public CachingDataSource(Context context, DataSource upstream) {
        this.context = context;
        upstreamSource = upstream;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        this.dataSpec = dataSpec;

        Logger.log("open %s", new Object[]{dataSpec.toString()});

        File cacheDir = CacheUtil.getCacheDirectory(context);

        if(cacheEvictor == null) {

            cacheEvictor = new LruFileCache(cacheDir);

            cacheEvictor.loadExistingFiles();
        }

        String key = CacheUtil.hashKey(dataSpec.uri.toString());
        cacheFile = new File(cacheDir, key);

        cacheDir.mkdirs(); // create the cache directory if not exists

        long contentLength;
        if (cacheFile.exists()) {
            InputStream fileInputStream = new FileInputStream(cacheFile);

            // read the stored length
            contentLength = readLength(fileInputStream);
            // discount the position of the length value
            long tailPosition = cacheFile.length() - 8;

            // adjust the position and length according to real need
            if(!isUnbounded(dataSpec)){
                // Example: with 1000 cached bytes and d = 400, 600 cached bytes remain beyond the
                // offset.
                tailPosition -= dataSpec.position;
                if(tailPosition <= 0){
                    // this file is cached incompletely
                    fileInputStream.close();
                    // use upstream directly
                    contentLength = upstreamSource.open(dataSpec);
                    currentSource = upstreamSource;
                    return contentLength;
                }
            }

            // get the data
            if(isUnbounded(dataSpec)){
                if(tailPosition > 0){
                    // The whole content is cached, so the file alone serves the read. The stream
                    // is already past the header.
                    if(tailPosition == contentLength){
                        currentSource = new CacheReadDataSource(fileInputStream);
                    }else{
                        // set a new bounded position
                        DataSpec newDataSpec = dataSpec.subrange(tailPosition);
                        currentSource = new CacheTeeDataSource(upstreamSource, fileInputStream, cacheFile.getAbsolutePath(), newDataSpec);
                    }
                }else{
                    // existing file holds no cached data (at most a header, maybe a broken one), so
                    // it is written again: a new header, then the upstream data
                    fileInputStream.close();
                    contentLength = upstreamSource.open(dataSpec);
                    FileOutputStream writingOutputStream = new FileOutputStream(cacheFile);
                    writeLength(writingOutputStream, contentLength);
                    currentSource = new CacheWriteDataSource(upstreamSource, writingOutputStream);
                }
            }else{
                // Example: file with 1000 cached bytes, d = 400 gives tailPosition 600. The
                // subrange starts upstream at 400 + 600 = 1000, right after the cached data.
                fileInputStream.skip(dataSpec.position); // skip some data when falling into the middle of the file
                // set a new bounded position
                DataSpec newDataSpec = dataSpec.subrange(tailPosition);
                currentSource = new CacheTeeDataSource(upstreamSource, fileInputStream, cacheFile.getAbsolutePath(), newDataSpec);
                // Reported length counts from the offset, e.g. 2000 - 400 = 1600.
                contentLength -= dataSpec.position;
            }

        } else {
            contentLength = upstreamSource.open(dataSpec);

            // An offset read is not cached because the file must hold the content from position 0.
            if(!isUnbounded(dataSpec)){
                // we will skip doing cache if the data is incomplete
                currentSource = upstreamSource;
            }else {
                // write the content length as the first eight bytes of the cache file
                FileOutputStream writingOutputStream = new FileOutputStream(cacheFile);
                // The header goes in before any content byte, which keeps the 8-byte layout read
                // by open.
                writeLength(writingOutputStream, contentLength);

                currentSource = new CacheWriteDataSource(upstreamSource, writingOutputStream);
            }
        }

        return contentLength;
    }

    /**
     * Whether the data spec reads from the start of the data rather than from an offset.
     */
    private boolean isUnbounded(DataSpec dataSpec){
        return dataSpec.position == 0 || dataSpec.position == -1;
    }

    private static void writeLength(OutputStream os, long value) throws IOException {
        byte[] buffer = new byte[8];
        writeLong(buffer, 0, value);
        os.write(buffer);
    }

    private static long readLength(InputStream is) throws IOException {
        byte[] buffer = new byte[8];
        int nRead = is.read(buffer, 0, 8);

        // some file already cached is broken. Ignore this
        if(nRead < 8){
            return -1;
        }

        return readLong(buffer, 0);
    }

    static void writeLong(byte[] target, int offset, long value) {
        // Big-endian. Example: 258 becomes 00 00 00 00 00 00 01 02.
        target[offset + 7] = (byte) value;
        target[offset + 6] = (byte) (value >>> 8);
        target[offset + 5] = (byte) (value >>> 16);
        target[offset + 4] = (byte) (value >>> 24);
        target[offset + 3] = (byte) (value >>> 32);
        target[offset + 2] = (byte) (value >>> 40);
        target[offset + 1] = (byte) (value >>> 48);
        target[offset]     = (byte) (value >>> 56);
    }

    static long readLong(byte[] source, int offset) {
        long l7 = source[offset + 7];
        long l6 = source[offset + 6];
        long l5 = source[offset + 5];
        long l4 = source[offset + 4];
        long l3 = source[offset + 3];
        long l2 = source[offset + 2];
        long l1 = source[offset + 1];
        long l0 = source[offset];
        // Bytes are signed, so each one is masked to drop sign extension. The top byte needs no
        // mask because shifting by 56 discards those bits.
        return (l7 & 0xFF)
                | ((l6 & 0xFF) << 8)
                | ((l5 & 0xFF) << 16)
                | ((l4 & 0xFF) << 24)
                | ((l3 & 0xFF) << 32)
                | ((l2 & 0xFF) << 40)
                | ((l1 & 0xFF) << 48)
                | (l0 << 56);
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return currentSource.read(buffer, offset, readLength);
    }

    @Override
    public Uri getUri() {
        return dataSpec.uri;
    }

    @Override
    public void close() throws IOException {

        if(currentSource != null) {
            currentSource.close();
            currentSource = null;
        }

        try {
            // Touch runs after the source is closed. A new file is registered here and may evict
            // older files. Failures are only logged.
            if (cacheFile != null && cacheFile.exists()) {
                cacheEvictor.touch(cacheFile);
            }
        }catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
    }

}
