/*
 * Application entry point that installs MultiDex in attachBaseContext, which runs before onCreate.
 * onCreate then stores the base context for getAppContext and sets up tracking, ads and the image
 * loader in that order. Tracking goes through Analytics.init twice: once at once, and again three
 * seconds later with an endpoint. The image loader gets a 50 MB disk cache, last-in-first-out task
 * order and a memory cache capped at a tenth of the heap or 20 MB.
 */
package com.mx.welvilor;

import android.content.Context;
import android.os.Handler;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.mx.ad.AdInitializer;
import com.mx.welvilor.tracking.Analytics;
import com.mx.welvilor.utils.LimitedDiskCache;

public class App extends android.support.multidex.MultiDexApplication {

    /**
     * Set in init, so getAppContext returns null until onCreate has run.
     */
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    protected void init() {
        appContext = getBaseContext();
        initTracking();
        initAds();
        initImageLoader(this);

        com.d.a_2.a(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        android.support.multidex.MultiDex.install(this);
    }


    private void initTracking() {
        Analytics.init(this, false);
        // Handler() binds to the calling thread's looper, the main one during onCreate.
        // Analytics.setup below runs before this delayed call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Analytics.init(App.this, "https://tracking.example/v1/log/client/records", false);
            }
        }, 3000);
        Analytics.setup(this);
    }

    /**
     * Try to reserve 50Mb storage, and limit memory cache to 20Mb.
     */
    private static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(3);
        config.diskCache(new LimitedDiskCache(LimitedDiskCache.getCacheDirectory(context), 50 * 1024 * 1024)); // 50 Mb
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        long maxMemory = Runtime.getRuntime().maxMemory();
        // Example: a 256 MB heap gives 25.6 MB, capped to 20 MB; a 128 MB heap gives about 12.8
        // MB.
        int memCacheSize = Math.min((int) (maxMemory / 10), 20 * 1024 * 1024); // Use max 20Mb
        config.memoryCache(new LruMemoryCache(memCacheSize));
        ImageLoaderConfiguration loaderConfig = config.build();
        ImageLoader.getInstance().init(loaderConfig);
    }

    private void initAds() {
        AdInitializer.init(this, true);
    }
}
