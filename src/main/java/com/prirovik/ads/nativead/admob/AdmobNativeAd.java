/*
 * Wraps one AdMob native ad unit: it builds an AdLoader for app-install and/or content formats,
 * hands that loader to an AdTypeCallback to send the request, and keeps the loaded ad until it is
 * reset, reloaded or expires. load, the SDK callbacks and scheduleFailure all report to one
 * listener, and adLoader, fallbackRunnable, nativeAd, destroyed and loadedTime together decide
 * what isLoading and isReady return. inflateView wraps a caller's layout in a format-specific
 * outer view and fills it from the loaded ad, so a load must have succeeded first. Click targets
 * are found through view tags read from string resources.
 */
package com.prirovik.ads.nativead.admob;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.prirovik.ads.R;
import com.prirovik.ads.core.Ad;
import com.prirovik.ads.core.AdListener;
import com.prirovik.ads.nativead.NativeAd;
import com.prirovik.util.Logger;

import java.util.List;

public class AdmobNativeAd implements NativeAd {
    private final Context context;
    private final NativeAdType adType;
    /**
     * Receives the built AdLoader in requestAd, because this class never sends the request itself.
     */
    private final AdTypeCallback panel;

    private final String placementId;
    /**
     * Layout used by the two-argument inflateView.
     */
    private final int defaultLayoutRes;

    /**
     * Tag values read from resources; a view tagged with bothFlag, or failing that with admobFlag,
     * becomes the call-to-action view.
     */
    private final String admobFlag;
    private final String bothFlag;

    /**
     * Created on the constructing thread, so that thread needs a Looper; scheduleFailure posts to
     * it.
     */
    private final Handler handler;

    private AdListener listener;
    /**
     * Non-null only while a delayed failure report is pending, and during that time the ad counts
     * as loading.
     */
    private Runnable fallbackRunnable;

    /**
     * Non-null from the moment requestAd builds a loader until the SDK reports success or failure.
     */
    private AdLoader adLoader;

    private com.google.android.gms.ads.formats.NativeAd nativeAd;
    /**
     * Set by reset and cleared by load; while it is true, isReady returns false even if nativeAd
     * is still set.
     */
    private boolean destroyed;

    /**
     * Any value below 1, including the default -1, turns expiry off.
     */
    private int maxAgeMillis = -1;
    /**
     * Wall-clock time of the last successful load, which isExpired compares against maxAgeMillis.
     */
    private long loadedTime;

    public AdmobNativeAd(Context context, NativeAdType adType, AdTypeCallback panel, String placementId,
            int defaultLayoutRes) {
        this.context = context;
        this.adType = adType;
        this.panel = panel;
        this.placementId = placementId;
        this.defaultLayoutRes = defaultLayoutRes;

        handler = new Handler();

        Resources resources = context.getResources();
        admobFlag = resources.getString(R.string.ad_action_flag_admob);
        bothFlag = resources.getString(R.string.ad_action_flag_both);
    }

    @Override
    public void reset() {
        // Marks the ad destroyed before dropping it; only app-install ads are destroyed through
        // the SDK here.
        destroyed = true;
        if (nativeAd instanceof NativeAppInstallAd) {
            ((NativeAppInstallAd) nativeAd).destroy();
        }
        nativeAd = null;
    }

    @Override
    public <T extends Ad> void setListener(AdListener<T> listener) {
        // The type parameter is not kept, and every callback passes this ad as both the node and
        // the ad argument.
        this.listener = listener;
    }

    @Override
    public void setValidity(int maxAgeMillis) {
        this.maxAgeMillis = maxAgeMillis;
    }

    @Override
    public void load() {
        Logger.log("AdmobNative", "load : " + placementId);

        // Clears any previous loader and ad first, so a reload starts from a not-ready state.
        adLoader = null;
        if (nativeAd instanceof NativeAppInstallAd) {
            ((NativeAppInstallAd) nativeAd).destroy();
        }
        nativeAd = null;
        destroyed = false;

        // Throwable is caught so that even errors raised while building the request end up as a
        // normal failure callback.
        try {
            requestAd();
        } catch (Throwable e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            adLoader = null;
            scheduleFailure();
        }
    }

    private void scheduleFailure() {
        // The failure is reported from the handler 100 ms later rather than from inside load, with
        // a fixed error code instead of an SDK one; until the report runs, isLoading stays true.
        fallbackRunnable = new Runnable() {
            @Override
            public void run() {
                fallbackRunnable = null;
                if (listener != null) {
                    listener.onAdFailedToLoad(AdmobNativeAd.this, AdmobNativeAd.this,
                            1000008);
                }
            }
        };
        handler.postDelayed(fallbackRunnable, 100L);
    }

    private void requestAd() {
        // Only the formats that the NativeAdType allows get a listener, and both listeners lead to
        // onNativeAdLoaded.
        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(context,
                placementId);
        if (adType.isAppInstallAd()) {
            adLoaderBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                    onNativeAdLoaded(appInstallAd);
                }
            });
        }
        if (adType.isContentAd()) {
            adLoaderBuilder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd contentAd) {
                    onNativeAdLoaded(contentAd);
                }
            });
        }

        // Places AdChoices in the top-left corner and starts video with sound on.
        NativeAdOptions adOpts = new NativeAdOptions.Builder()
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                .setVideoOptions(
                        new VideoOptions.Builder().setStartMuted(false)
                                .build()).build();

        // adLoader is assigned before onAdTypeResolved runs, so isLoading is already true when the
        // request goes out.
        adLoader = adLoaderBuilder.withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger.log("AdmobNative", "failed : " + placementId + " : " + errorCode);

                // Clearing the loader first means isLoading is already false when the listener
                // runs.
                adLoader = null;
                if (listener != null) {
                    listener.onAdFailedToLoad(AdmobNativeAd.this, AdmobNativeAd.this, errorCode);
                }
            }

            @Override
            public void onAdOpened() {
                Logger.log("AdmobNative", "onAdOpened : " + placementId);
                if (listener != null) {
                    listener.onAdClicked(AdmobNativeAd.this, AdmobNativeAd.this);
                }
            }
        }).withNativeAdOptions(adOpts).build();

        // The callback sends the request; NativeAdPanel, for example, passes the loader to the
        // NativeAdType along with its AdmobConfig.
        panel.onAdTypeResolved(adType, adLoader);
    }

    private void onNativeAdLoaded(com.google.android.gms.ads.formats.NativeAd ad) {
        Logger.log("AdmobNative", "loaded : " + placementId);

        // Clearing adLoader ends the loading state, and setting nativeAd and loadedTime makes
        // isReady true until the ad expires or is reset.
        adLoader = null;

        nativeAd = ad;
        loadedTime = System.currentTimeMillis();

        if (listener != null) {
            listener.onAdLoaded(this, AdmobNativeAd.this);
        }
    }

    @Override
    public boolean isLoading() {
        // True during the SDK request and during the delayed failure report from scheduleFailure.
        return fallbackRunnable != null || adLoader != null;
    }

    @Override
    public boolean isReady() {
        // Requires a loaded ad that hasn't been reset since the last load and is still within its
        // age limit.
        return nativeAd != null && !destroyed && !isExpired();
    }

    @Override
    public String getAdType() {
        return adType.name();
    }

    @Override
    public String getId() {
        return placementId;
    }

    private boolean isExpired() {
        // Example: with maxAgeMillis at 60000, an ad loaded 70000 ms ago has a lifetime of 70000,
        // which is greater than 60000, so it is expired; at exactly 60000 it still counts as
        // fresh.
        if (maxAgeMillis < 1) {
            return false;
        }
        long lifetime = System.currentTimeMillis() - loadedTime;
        return lifetime > maxAgeMillis;
    }

    @Override
    public View inflateView(ViewGroup parent, boolean inflateAll, int layoutId) {
        // Relies on nativeAd being set, since the outer layout is chosen from its runtime type.
        LayoutInflater inflater = LayoutInflater.from(context);

        ViewGroup outerLayout = null;
        if (nativeAd instanceof NativeAppInstallAd) {
            outerLayout = (ViewGroup) inflater.inflate(R.layout.native_ad_admob_app_install, parent,
                    false);
        } else if (nativeAd instanceof NativeContentAd) {
            outerLayout = (ViewGroup) inflater.inflate(R.layout.native_ad_admob_content, parent, false);
        }
        // The inner layout is inflated against the outer one so that its layout params are
        // generated for it, and it is then added as a child.
        View innerLayout = inflater.inflate(layoutId, outerLayout, false);
        outerLayout.addView(innerLayout);

        ViewGroup.LayoutParams outerParams = outerLayout.getLayoutParams();
        ViewGroup.LayoutParams innerParams = innerLayout.getLayoutParams();
        // Outer params exist only when a parent was given; in that case the wrapper takes the
        // inner layout's width and height, so the caller's layout controls the size.
        if (parent != null && outerParams != null && innerParams != null) {
            outerParams.width = innerParams.width;
            outerParams.height = innerParams.height;
        }

        // Filling happens after the inner layout is attached, because the asset views are looked
        // up inside the outer layout.
        populateView(nativeAd, outerLayout);

        return outerLayout;
    }

    @Override
    public View inflateView(ViewGroup parent, boolean inflateAll) {
        // Uses the layout id given at construction.
        return inflateView(parent, inflateAll, defaultLayoutRes);
    }

    private void populateView(com.google.android.gms.ads.formats.NativeAd nativeAd, View outerLayout) {
        // Dispatches on the ad's runtime type; any other type leaves the view unfilled.
        if (nativeAd instanceof NativeAppInstallAd) {
            populateAppInstallView((NativeAppInstallAd) nativeAd, outerLayout);

        } else if (nativeAd instanceof NativeContentAd) {
            populateContentView((NativeContentAd) nativeAd, outerLayout);
        }
    }

    private void populateContentView(NativeContentAd nativeAd, View layout) {
        if (nativeAd == null)
            return;

        // The outer layout inflated for a content ad is expected to be a NativeContentAdView.
        NativeContentAdView adView = (NativeContentAdView) layout;

        ImageView icon = (ImageView) layout.findViewById(R.id.native_ad_icon);
        TextView title = (TextView) layout.findViewById(R.id.native_ad_title);
        TextView subtitle = (TextView) layout.findViewById(R.id.native_ad_sub_title);
        TextView action = (TextView) layout.findViewById(R.id.native_ad_action_button);

        ImageView image = (ImageView) layout.findViewById(R.id.native_ad_image);
        // Tagged views take precedence over the default button: bothFlag is searched first, then
        // admobFlag, each depth-first from the root.
        View actionView = findViewByTag(bothFlag, layout);
        if (actionView == null) {
            actionView = findViewByTag(admobFlag, layout);
        }
        if (actionView != null) {
            Logger.log("test", "actionView---------");
            adView.setCallToActionView(actionView);
        } else {
            adView.setCallToActionView(action);
        }

        // Each asset sits in its own try block, so a missing asset or a failing getter skips only
        // that view.
        if (title != null) {
            try {
                adView.setHeadlineView(title);
                title.setText(nativeAd.getHeadline());
            } catch (Exception ignore) {
            }
        }

        if (subtitle != null) {
            try {
                adView.setBodyView(subtitle);
                CharSequence text = nativeAd.getBody();
                if (!TextUtils.isEmpty(text)) {
                    subtitle.setText(text);
                } else {
                    // INVISIBLE rather than GONE keeps the empty body's space in the layout.
                    subtitle.setVisibility(View.INVISIBLE);
                }
            } catch (Exception ignore) {
            }
        }

        try {
            action.setText(nativeAd.getCallToAction());
        } catch (Exception ignore) {
        }

        if (icon != null) {
            try {
                // Content ads provide a logo, which fills the icon slot.
                adView.setLogoView(icon);
                icon.setImageDrawable(nativeAd.getLogo().getDrawable());
            } catch (Exception ignore) {
            }
        }

        if (image != null) {
            try {
                adView.setImageView(image);
                List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAd.getImages();
                // Only the first image is shown.
                if (images != null && images.size() > 0) {
                    image.setImageDrawable(images.get(0).getDrawable());
                }
            } catch (Exception ignore) {
            }
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);

    }

    private void populateAppInstallView(NativeAppInstallAd nativeAd, View layout) {
        if (nativeAd == null)
            return;

        // Follows the same steps as populateContentView, except that app-install ads use the icon
        // asset and can carry video.
        NativeAppInstallAdView adView = (NativeAppInstallAdView) layout;

        ImageView icon = (ImageView) layout.findViewById(R.id.native_ad_icon);
        TextView title = (TextView) layout.findViewById(R.id.native_ad_title);
        TextView subtitle = (TextView) layout.findViewById(R.id.native_ad_sub_title);
        TextView action = (TextView) layout.findViewById(R.id.native_ad_action_button);

        ImageView image = (ImageView) layout.findViewById(R.id.native_ad_image);
        View actionView = findViewByTag(bothFlag, layout);
        if (actionView == null) {
            actionView = findViewByTag(admobFlag, layout);
        }
        if (actionView != null) {
            Logger.log("test", "actionView---------");
            adView.setCallToActionView(actionView);
        } else {
            adView.setCallToActionView(action);
        }

        if (title != null) {
            try {
                adView.setHeadlineView(title);
                title.setText(nativeAd.getHeadline());
            } catch (Exception ignore) {
            }
        }

        if (subtitle != null) {
            try {
                adView.setBodyView(subtitle);
                CharSequence text = nativeAd.getBody();
                if (!TextUtils.isEmpty(text)) {
                    subtitle.setText(text);
                } else {
                    subtitle.setVisibility(View.INVISIBLE);
                }
            } catch (Exception ignore) {
            }
        }

        try {
            action.setText(nativeAd.getCallToAction());
        } catch (Exception ignore) {
        }

        if (icon != null) {
            try {
                adView.setIconView(icon);
                icon.setImageDrawable(nativeAd.getIcon().getDrawable());
            } catch (Exception ignore) {
            }
        }

        if (image != null) {
            try {
                // With video content, the image view is swapped for a MediaView in the same slot;
                // otherwise the first image is shown, as for content ads.
                boolean hasVideo = nativeAd.getVideoController().hasVideoContent();
                if (hasVideo) {
                    // replace the image view with a media view at the same position
                    MediaView mediaView = new MediaView(image.getContext());
                    // Copying the layout params, and the id below, keeps the new view laid out and
                    // findable like the image it replaces.
                    mediaView.setLayoutParams(image.getLayoutParams());

                    ViewGroup imageParent = (ViewGroup) image.getParent();
                    // Finds the image's position among its siblings; if it isn't found, index
                    // stays -1 and addView appends the new view.
                    int index = -1;
                    for (int i = 0, len = imageParent.getChildCount(); i < len; i++) {
                        if (image == imageParent.getChildAt(i)) {
                            index = i;
                            break;
                        }
                    }
                    // Adding before removing keeps the index pointing at the image's slot.
                    imageParent.addView(mediaView, index);
                    mediaView.setId(image.getId());
                    imageParent.removeView(image);

                    adView.setMediaView(mediaView);
                } else {
                    adView.setImageView(image);
                    List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAd.getImages();
                    if (images != null && images.size() > 0) {
                        image.setImageDrawable(images.get(0).getDrawable());
                    }
                }
            } catch (Exception ignore) {
            }
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

    private View findViewByTag(String targetTag, View parent) {
        Object tag = parent.getTag();
        // Calling equals on the target means views with a null tag simply don't match.
        if (targetTag.equals(tag)) {
            return parent;
        }

        // Pre-order depth-first search: the first match in child order is returned, and null means
        // no view in the subtree carries the tag.
        if (parent instanceof ViewGroup) {
            ViewGroup parentViewGroup = (ViewGroup) parent;
            int count = parentViewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                View childView = parentViewGroup.getChildAt(i);
                View ret = findViewByTag(targetTag, childView);
                if (ret != null) {
                    return ret;
                }
            }
        }
        return null;
    }
}
