/*
 * Extends Universal Image Loader's base disk cache so that every save, from a stream or from a
 * bitmap, is followed by trim. trim totals the sizes of the files in the cache directory and
 * deletes the least recently modified ones until the total is within sizeLimit.
 */
package com.mx.welvilor.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.BaseDiskCache;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The image loader's disk cache, kept under a size limit: after each save the oldest files go
 * until the rest fit.
 */
public class LimitedDiskCache extends BaseDiskCache {

    /**
     * Measured in bytes, like the File.length sums that trim compares against it.
     */
    private final long sizeLimit;

    public LimitedDiskCache(File cacheDir, long sizeLimit) {
        super(cacheDir);
        this.sizeLimit = sizeLimit;
    }

    public static File getCacheDirectory(Context context) {
        return StorageUtils.getIndividualCacheDirectory(context);
    }

    @Override
    public boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException {
        // trim runs even when the save reports false.
        boolean saved = super.save(imageUri, imageStream, listener);
        trim();
        return saved;
    }

    @Override
    public boolean save(String imageUri, Bitmap bitmap) throws IOException {
        boolean saved = super.save(imageUri, bitmap);
        trim();
        return saved;
    }

    /**
     * synchronized, so concurrent saves on one instance do not trim the directory at the same
     * time.
     */
    private synchronized void trim() {
        File[] files = cacheDir.listFiles();
        // listFiles returns null when the directory is missing or cannot be read, and then nothing
        // is trimmed.
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Oldest first: with a 10 MB limit, a 12 MB total and oldest files of 1.5 MB and 1 MB,
        // both are deleted, leaving 9.5 MB. A failed delete leaves the total unchanged and moves
        // on, and a new file that alone exceeds the limit is deleted as well.
        for (int i = 0; i < files.length && total > sizeLimit; i++) {
            long length = files[i].length();
            if (files[i].delete()) {
                total -= length;
            }
        }
    }
}
