package com.mx.welvilor.utils;

import android.widget.ImageView;

import com.mx.welvilor.d.Feed;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Shows a feed's thumbnail through the app's image loader.
 */
public class ImageLoadHelper {

    public static void loadImage(ImageView imageView, Feed feed, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(feed.getThumbnail(), imageView, listener);
    }

    public static void loadThumbnail(ImageView imageView, Feed feed, ImageLoadingListener listener) {
        loadImage(imageView, feed, listener);
    }
}
