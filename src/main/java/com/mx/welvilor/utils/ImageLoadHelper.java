/*
 * Routes thumbnail loading through Universal Image Loader's shared instance, with one options
 * object that caches in memory and on disk. loadThumbnail simply delegates to loadImage.
 */
package com.mx.welvilor.utils;

import android.widget.ImageView;

import com.mx.welvilor.data.Feed;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Shows a feed's thumbnail through the app's image loader, kept in its memory and disk caches.
 */
public class ImageLoadHelper {

    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    public static void loadImage(ImageView imageView, Feed feed, ImageLoadingListener listener) {
        // The shared ImageLoader must already be initialised with a configuration before this is
        // called.
        ImageLoader.getInstance().displayImage(feed.getThumbnail(), imageView, OPTIONS, listener);
    }

    public static void loadThumbnail(ImageView imageView, Feed feed, ImageLoadingListener listener) {
        loadImage(imageView, feed, listener);
    }
}
