// Stand-in for the Facebook Audience Network SDK (an ad service, not served here): the native ad. A load answers on the main looper:
// an empty placement id fails with no fill, an offline device with a network error (the
// codes FbNativeAdLoader maps); otherwise the ad is filled with texts from the placement id.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.util.EnumSet;
import java.util.List;

public class NativeAd implements Ad {
    private final Context context;
    private final String placementId;
    private AdListener listener;
    private boolean loaded;
    private final Image icon = new Image(48, 48);
    private final Image adChoicesIcon = new Image(16, 16);
    private final Settings settings = new Settings();

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * mediaCacheFlags is ignored and nothing is fetched.
     */
    public void loadAd(EnumSet<MediaCacheFlag> mediaCacheFlags) {
        // Whether the device is online is read when loadAd is called, not when the result is
        // delivered.
        final boolean online = com.google.android.gms.ads.StandInAds.isOnline(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(placementId)) {
                    listener.onError(NativeAd.this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                } else if (!online) {
                    listener.onError(NativeAd.this, new AdError(AdError.NETWORK_ERROR_CODE, "Network Error"));
                } else {
                    loaded = true;
                    listener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public Settings getSettings() {
        return settings;
    }

    public Image getAdIcon() {
        return icon;
    }

    /**
     * Returns the icon, not a separate cover image.
     */
    public Image getAdCoverImage() {
        return icon;
    }

    public String getAdTitle() {
        return "Ad " + placementId;
    }

    public String getAdBody() {
        return "Sponsored by " + placementId;
    }

    public String getAdCallToAction() {
        return "Learn more";
    }

    public Image getAdChoicesIcon() {
        return adChoicesIcon;
    }

    public String getAdChoicesLinkUrl() {
        return "https://www.facebook.com/adchoices";
    }

    public String getAdChoicesText() {
        return "AdChoices";
    }

    public String getPlacementId() {
        return placementId;
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, java.util.Collections.singletonList(view));
    }

    /**
     * Only click listeners are set: onLoggingImpression is never called here, unlike the SDK,
     * which reports impressions.
     */
    public void registerViewForInteraction(View view, List<View> clickables) {
        for (View clickable : clickables) {
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(NativeAd.this);
                    }
                }
            });
        }
    }

    /** Shows an ad image in the view: a plain coloured placeholder. */
    public static void downloadAndDisplayImage(Image image, ImageView view) {
        if (image != null) {
            view.setImageDrawable(new android.graphics.drawable.ColorDrawable(Color.rgb(66, 103, 178)));
        }
    }

    /** An ad image with its size in dp. */
    public static class Image {
        private final int width;
        private final int height;

        Image(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /** The ad's settings. */
    public static class Settings {
        /** Whether the AdChoices view shows for an ad that is loaded. */
        public boolean showsAdChoices() {
            return true;
        }
    }

    /** What a load caches of the ad's media. */
    public enum MediaCacheFlag {
        NONE, ICON, IMAGE, VIDEO;

        public static final EnumSet<MediaCacheFlag> ALL = EnumSet.allOf(MediaCacheFlag.class);
    }
}
