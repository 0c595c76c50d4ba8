/*
 * Loads one Facebook Audience Network native ad for a placement and draws it into an inflated
 * layout. load() creates the SDK ad and its listener. That listener acts on the first load or
 * error result: it clears the in-flight marker, stores the ad with its load time or maps the error
 * code, and reports to the AdListener with this object as both arguments. isReady() then holds
 * while an ad is stored, reset() has not been called and the ad is no older than the window set by
 * setValidity(). inflateView() wraps the caller's layout in a Facebook container, fills the views
 * it finds by id, swaps the media view for the SDK's MediaView and, when asked, registers
 * clickable views.
 */
package com.prirovik.ads.nativead.admob;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd.MediaCacheFlag;
import com.google.android.gms.ads.AdRequest;
import com.prirovik.ads.core.Ad;
import com.prirovik.ads.core.AdListener;
import com.prirovik.ads.nativead.NativeAd;
import com.prirovik.ads.R;
import com.prirovik.util.Logger;

import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;

public class FbNativeAdLoader implements NativeAd {
    private final Context context;
    private final String adKey;
    private final String fbPlacementId;
    @Deprecated
    private final EnumSet<MediaCacheFlag> adTypes;
    private final int layoutId;

    /**
     * Validity window in ms; any value below 1, including the default -1, means a loaded ad never
     * expires.
     */
    private int timeoutMillis = -1;
    /**
     * Wall-clock ms when the last ad finished loading; isExpired() measures the ad's age from
     * here.
     */
    private long loadTime;
    /**
     * Non-null only while a request is in flight: load() sets it, the first load or error callback
     * clears it, and isLoading() reads it.
     */
    private com.facebook.ads.NativeAd nativeAd;
    /**
     * The last successfully loaded ad; inflateView() binds its views from this.
     */
    private com.facebook.ads.Ad loadedAd;
    /**
     * Set by reset() so isReady() turns false without dropping the ad; the next load() clears it.
     */
    private boolean invalidated;
    private AdListener listener;

    /**
     * Tag strings read from resources; bindAdViews() makes a view clickable when its tag equals
     * one of these.
     */
    private final String fbActionFlag;
    private final String bothActionFlag;

    public FbNativeAdLoader(Context context, String adKey, String fbPlacementId, EnumSet<MediaCacheFlag> adTypes, int layoutId) {
        this.context = context;
        this.adKey = adKey;
        this.fbPlacementId = fbPlacementId;
        this.adTypes = adTypes;
        this.layoutId = layoutId;

        fbActionFlag = context.getResources().getString(R.string.ad_action_flag_fb);
        bothActionFlag = context.getResources().getString(R.string.ad_action_flag_both);
    }

    /**
     * Returns the timeout-guarded FbNativeAdWrapper around a new loader, not a bare loader.
     */
    public static NativeAd create(Context context, String adKey, String fbPlacementId, EnumSet<MediaCacheFlag> adTypes, int layoutId) {
        return new FbNativeAdWrapper(context, adKey, fbPlacementId, adTypes, layoutId);
    }

    @Override
    public void reset() {
        invalidated = true;
    }

    @Override
    public <T extends Ad> void setListener(AdListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void setValidity(int validity) {
        timeoutMillis = validity;
    }

    @Override
    public void load() {
        Logger.debug("fbNative", "load : " + fbPlacementId);

        // Drops any earlier result before the new request starts, so isReady() stays false until
        // this request succeeds.
        nativeAd = null;
        loadedAd = null;
        invalidated = false;

        nativeAd = new com.facebook.ads.NativeAd(context, fbPlacementId);
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(com.facebook.ads.Ad ad, AdError error) {
                Logger.debug("fbNative", "failed : " + fbPlacementId + " : " + error.getErrorCode() + " : " + error.getErrorMessage() + " : " + (nativeAd == null));
                // Acts only on the first outcome of a load: once a callback clears nativeAd, later
                // load or error callbacks are ignored until load() runs again.
                if (nativeAd != null) {
                    nativeAd = null;
                    loadedAd = null;
                    if (listener != null) {
                        // Map Facebook error codes onto the listener's codes.
                        int errorCode = error.getErrorCode();
                        // Other codes are passed through unchanged.
                        switch (errorCode) {
                            case AdError.NETWORK_ERROR_CODE:
                                errorCode = AdRequest.ERROR_CODE_NETWORK_ERROR;
                                break;
                            case AdError.NO_FILL_ERROR_CODE:
                                errorCode = AdRequest.ERROR_CODE_NO_FILL;
                                break;
                            default:
                                break;
                        }
                        // The mapped code goes to the listener, with this loader passed as both
                        // the advertisement and the ad.
                        listener.onAdFailedToLoad(FbNativeAdLoader.this, FbNativeAdLoader.this, errorCode);
                    }
                }
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                Logger.debug("fbNative", "loaded : " + fbPlacementId);
                if (nativeAd != null) {
                    // Clearing nativeAd ends isLoading(), and storing the ad with the current time
                    // starts its validity window.
                    nativeAd = null;
                    loadedAd = ad;
                    loadTime = System.currentTimeMillis();
                    if (listener != null) {
                        listener.onAdLoaded(FbNativeAdLoader.this, FbNativeAdLoader.this);
                    }
                }
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                Logger.debug("fbNative", "clicked : " + fbPlacementId);
                if (listener != null) {
                    listener.onAdClicked(FbNativeAdLoader.this, FbNativeAdLoader.this);
                }
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
                Logger.debug("fbNative", "onLoggingImpression : " + fbPlacementId);
            }
        });
        // Starts the request; its result arrives only through the listener set above.
        nativeAd.loadAd(MediaCacheFlag.ALL);
    }

    @Override
    public boolean isLoading() {
        return nativeAd != null;
    }

    @Override
    public boolean isReady() {
        // All three conditions must hold, so reset() or an expired window makes a stored ad
        // unusable until the next load().
        return loadedAd != null && !invalidated && !isExpired();
    }

    @Override
    public String getAdType() {
        return adKey;
    }

    @Override
    public String getId() {
        return fbPlacementId;
    }

    private boolean isExpired() {
        // Example: with validity 60000 and loadTime T, the ad expires once the clock passes T +
        // 60000; with a validity of 0 or -1 it never expires.
        return timeoutMillis < 1 ? false : System.currentTimeMillis() - loadTime > timeoutMillis;
    }

    @Override
    public View inflateView(ViewGroup parent, boolean attachRoot) {
        return inflateView(parent, attachRoot, layoutId);
    }

    @Override
    public View inflateView(ViewGroup parent, boolean attachRoot, int layoutId) {
        // The container is inflated without being attached to parent, so the caller must add the
        // returned view; attachRoot only decides whether views are registered for clicks.
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup customContainer = (ViewGroup) inflater.inflate(R.layout.native_ad_fb_container, parent, false);
        View customView = inflater.inflate(layoutId, customContainer, false);

        ViewGroup.LayoutParams customViewParams = customView.getLayoutParams();
        ViewGroup.LayoutParams containerLayoutParams = customContainer.getLayoutParams();
        // The caller's layout width and height are copied onto the container's params so the
        // wrapper matches it; this step is skipped when parent is null or either view has no
        // params.
        if (parent != null && containerLayoutParams != null && customViewParams != null) {
            containerLayoutParams.width = customViewParams.width;
            containerLayoutParams.height = customViewParams.height;
        }
        customContainer.addView(customView);

        // When nothing has loaded, loadedAd is null, bindAdViews() binds nothing and the unfilled
        // layout is returned.
        bindAdViews((com.facebook.ads.NativeAd) loadedAd, customContainer, attachRoot);
        return customContainer;
    }

    private void bindAdViews(com.facebook.ads.NativeAd nativeAd, View adView, boolean attachRoot) {
        // Each view is optional: an id missing from the layout is skipped.
        if (nativeAd != null) {
            View adMedia = adView.findViewById(R.id.native_ad_image);
            ImageView adIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
            TextView adTitle = (TextView) adView.findViewById(R.id.native_ad_title);
            TextView adBody = (TextView) adView.findViewById(R.id.native_ad_sub_title);
            TextView adCallToAction = (TextView) adView.findViewById(R.id.native_ad_action_button);
            ViewGroup adChoice = (ViewGroup) adView.findViewById(R.id.native_ad_choice_container);

            if (adChoice != null) {
                // The AdChoices view goes in first, ahead of any children the container already
                // has.
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                adChoice.addView(adChoicesView, 0);
            }

            if (adIcon != null) {
                com.facebook.ads.NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);
            }
            if (adTitle != null) {
                adTitle.setText(nativeAd.getAdTitle());
            }
            if (adBody != null) {
                adBody.setText(nativeAd.getAdBody());
            }
            if (adCallToAction != null) {
                adCallToAction.setText(nativeAd.getAdCallToAction());
            }

            nativeAd.getAdCoverImage();
            if (adMedia != null) {
                // Get index of the original media view.
                ViewGroup mediaParent = (ViewGroup) adMedia.getParent();
                int mediaViewIndex = 0;
                for (; mediaViewIndex < mediaParent.getChildCount(); mediaViewIndex++) {
                    View child = mediaParent.getChildAt(mediaViewIndex);
                    if (adMedia == child) {
                        break;
                    }
                }
                // A -1 index makes addView() append the new view at the end.
                if (mediaViewIndex >= mediaParent.getChildCount()) {
                    mediaViewIndex = -1;
                }

                // Replace our media view with FB MediaView.
                MediaView fbMedia = new MediaView(adMedia.getContext());
                fbMedia.setLayoutParams(adMedia.getLayoutParams());
                // The MediaView is inserted before the old view is removed, so it takes the old
                // view's slot, params and id, and lookups by that id find it.
                mediaParent.addView(fbMedia, mediaViewIndex);
                fbMedia.setId(adMedia.getId());
                mediaParent.removeView(adMedia);
                fbMedia.setNativeAd(nativeAd);
            }

            // Register the tagged views, the icon and the call-to-action as clickable.
            if (attachRoot) {
                LinkedList<View> viewArray = new LinkedList<View>();
                // Views tagged with the shared flag take priority; the Facebook-only flag is
                // searched only when none were found.
                collectViewsByTag(adView, bothActionFlag, viewArray);
                if (viewArray.size() == 0) {
                    collectViewsByTag(adView, fbActionFlag, viewArray);
                }
                // The contains() checks keep a view from being listed twice when it was also found
                // by tag.
                if (adIcon != null && !viewArray.contains(adIcon)) {
                    viewArray.add(adIcon);
                }
                if (adCallToAction != null && !viewArray.contains(adCallToAction)) {
                    // Also report call-to-action button.
                    viewArray.add(adCallToAction);
                }

                // When no clickable views were collected, the whole ad view is registered instead.
                if (viewArray.size() > 0) {
                    nativeAd.registerViewForInteraction(adView, viewArray);
                } else {
                    nativeAd.registerViewForInteraction(adView);
                }
            }
        }
    }

    /**
     * Depth-first search that adds each view whose tag equals targetTag; a matching view's
     * children are not searched, and a view with no tag never matches.
     */
    private void collectViewsByTag(View tree, String targetTag, List<View> tagViewArray) {
        Object tag = tree.getTag();
        if (targetTag.equals(tag)) {
            tagViewArray.add(tree);
        } else if (tree instanceof ViewGroup) {
            ViewGroup treeGroup = (ViewGroup) tree;
            int childCount = treeGroup.getChildCount();
            for (int viewIdx = 0; viewIdx < childCount; viewIdx++) {
                View child = treeGroup.getChildAt(viewIdx);
                collectViewsByTag(child, targetTag, tagViewArray);
            }
        }
    }
}
