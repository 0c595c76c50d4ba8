/*
 * Turns a JSON placement config into an ordered queue of native ads and drives loading through
 * that queue. loadConfig clears the queue, parseConfig reads the placement's settings, and loadAds
 * creates or reuses ads from a cache keyed by ad id before enqueuing each one in an AdNode. loadAd
 * starts only the head ad, and each failure callback moves on to the next node, so ads are tried
 * in config order until one loads or the queue ends. Admob ads hand their built loader back
 * through onAdTypeResolved, where the panel's AdmobConfig is applied, and ad events are relayed to
 * a single panel listener.
 */
package com.prirovik.ads.nativead;

import android.content.Context;

import com.facebook.ads.NativeAd.MediaCacheFlag;
import com.prirovik.ads.core.Ad;
import com.prirovik.ads.core.AdListener;
import com.prirovik.ads.core.config.AdInfo;
import com.prirovik.ads.core.config.AdNode;
import com.prirovik.ads.core.config.AdParser;
import com.prirovik.ads.core.config.AdQueue;
import com.prirovik.ads.nativead.admob.AdTypeCallback;
import com.prirovik.ads.nativead.admob.AdmobNativeAd;
import com.prirovik.ads.nativead.admob.FbNativeAdLoader;
import com.prirovik.ads.nativead.admob.NativeAdType;
import com.prirovik.util.Logger;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdPanel extends AdQueue<NativeAd> implements AdListener<AdNode<NativeAd>>, AdTypeCallback {

    private final Context context;
    private String placementName;
    private AdmobConfig adConfig;
    /**
     * Ads kept across config reloads, keyed by id, so a reload reuses an instance that may still
     * be loading or ready instead of creating a new one.
     */
    private Map<String, NativeAd> adCache = new HashMap<>();
    private AdParser typeFactory;

    /**
     * Stays false until parseConfig accepts the placement; loadAd does nothing while it is false.
     */
    private boolean enabled;
    private AdListener<NativeAdPanel> listener;

    private String style;
    private boolean exclusive = true;
    private boolean inAllView = true;
    /**
     * Maximum ad age in seconds, or -1 when the config gives no positive value; only positive
     * values are passed on to the ads.
     */
    private int validitySeconds;
    /**
     * When true, a clicked ad is reset so that it no longer reports ready.
     */
    private boolean destroyOnClick = true;

    public NativeAdPanel(Context context, String placementName, AdmobConfig config, AdParser typeFactory) {
        this.context = context;
        this.placementName = placementName;
        this.adConfig = config;
        this.typeFactory = typeFactory;

        // A null parser falls back to the shared default, so typeFactory is never null after
        // construction.
        if (typeFactory == null) {
            this.typeFactory = AdParser.defaultParser;
        }
    }

    public void setListener(AdListener<NativeAdPanel> listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDestroyOnClick(boolean destroyOnClick) {
        this.destroyOnClick = destroyOnClick;
    }

    public void loadAd() {
        // Loading starts only while the panel is enabled and the queue reports neither a ready nor
        // a pending ad, so repeated calls don't start parallel requests.
        if (enabled && !hasReady() && !hasPending()) {

            AdNode<NativeAd> head = getHead();
            // do loading...
            if (head != null) {
                // Only the head is loaded here; later nodes are loaded one at a time from
                // onAdFailedToLoad.
                head.ad.load();
            }
        }
    }

    // json config: prepares the ad list and notifies the listener
    public void loadConfig(JSONObject config) {
        // Clearing first drops the previous queue, so parseConfig builds the new one from scratch.
        resetAds();

        parseConfig(config);
        // A placement that is missing, switched off or fails in loadAds leaves enabled false, and
        // anything enqueued before such a failure is dropped again below.
        if (!enabled) {
            // release all ads which were reset before
            resetAds();
            adCache.clear();
        }

        // The listener is told about every reload, including one that disabled the placement.
        if (listener != null) {
            listener.onConfigLoaded(this);
        }
    }

    public void parseConfig(JSONObject config) {
        // Starts out enabled; each branch below that rejects the placement sets it back to false.
        enabled = true;

        JSONObject panel;
        panel = config.optJSONObject(placementName);
        if (panel == null) {
            enabled = false;

        } else if (!"1".equals(panel.optString("enable"))) {
            // The enable value must read as the string 1; any other value, or a missing one,
            // disables the placement.
            enabled = false;

        } else if (enabled) {

            exclusive = panel.optBoolean("exclusive", true);
            inAllView = panel.optBoolean("inAllView", true);
            style = panel.optString("style", "default");
            try {
                // Example: "3600" gives 3600 seconds, while "0", "-5", a missing key or a
                // non-number all end at -1, which means no expiry is set.
                validitySeconds = Integer.parseInt(panel.getString("periodOfValiditySeconds"));
                validitySeconds = (validitySeconds > 0) ? validitySeconds : -1;
            } catch (Exception e) {
                validitySeconds = -1;
            }

            try {
                // Any failure while building the ad list, including an fb ad that could not be
                // created, disables the whole placement.
                loadAds(panel);
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                enabled = false;
            }
        }
    }

    private void loadAds(JSONObject panel) throws JSONException {
        // A missing or malformed ads array throws a JSONException, which parseConfig catches.
        JSONArray ads = panel.getJSONArray("ads");

        for (int i = 0; i < ads.length(); i++) {
            JSONObject item = ads.getJSONObject(i);
            AdInfo adInfo = typeFactory.parse(item);
            // Entries the parser rejects, or whose type NativeAdType doesn't know, are skipped
            // rather than failing the whole list.
            if (adInfo == null) {
                continue;
            }

            String type = adInfo.type;
            String id = adInfo.id;

            NativeAdType adType = NativeAdType.fromKey(type);
            if (adType == null) {
                continue;
            }

            // An id already in the cache reuses the existing instance along with its load state,
            // so an id listed twice is enqueued twice as the same ad.
            NativeAd ad = adCache.get(id);
            if (ad == null) {
                // fb entries go through FbNativeAdLoader with only icons cached; every other known
                // type becomes an AdmobNativeAd with this panel as the callback that sends its
                // request.
                if ("fb".equals(type)) {
                    ad = FbNativeAdLoader.create(context, type, id, EnumSet.of(MediaCacheFlag.ICON),
                            -1);
                } else {
                    ad = new AdmobNativeAd(context, adType, this, id, -1);
                }
                if (ad != null) {
                    adCache.put(id, ad);
                }
            }

            // Only a null from FbNativeAdLoader can reach this point; the exception aborts the
            // list, and parseConfig then disables the panel.
            if (ad == null) {
                throw new RuntimeException("type error.");
            }

            enqueue(new AdNode<NativeAd>(ad, this));
            // Seconds become milliseconds in long arithmetic and are capped at Integer.MAX_VALUE;
            // for example, 3600 becomes 3,600,000 ms, and anything above about 2,147,483 seconds
            // is clamped.
            if (validitySeconds > 0) {
                ad.setValidity((int) Math.min(validitySeconds * 1000L, Integer.MAX_VALUE));
            }
        }
    }

    private void resetAds() {
        // Empties the queue but keeps the ad cache; idle cached ads are then handled by
        // removeUnusedAds.
        super.clear();
        removeUnusedAds();
    }

    // detaches the listener from every cached ad that is neither loading nor ready
    private void removeUnusedAds() {
        // Ids are collected first and handled in a second loop. Ads that are loading or ready keep
        // their listener, so their results still arrive, and every entry stays in adCache.
        List<String> removeList = new LinkedList<>();
        for (String id : adCache.keySet()) {
            NativeAd ad = adCache.get(id);
            if (ad.isLoading() || ad.isReady()) {
                continue;
            }
            removeList.add(id);
        }

        for (String id : removeList) {
            NativeAd ad = adCache.get(id);
            ad.setListener(null);
        }
    }

    @Override
    public void onAdTypeResolved(NativeAdType adType, com.google.android.gms.ads.AdLoader adLoader) {
        adType.bindAd(adLoader, adConfig);
    }

    @Override
    public void onConfigLoaded(AdNode<NativeAd> node) {

    }

    @Override
    public void onAdOpened(AdNode<NativeAd> node, Ad ad) {
        Logger.log("PanelNative", "onAdOpened : " + ad.getId());
        if (listener != null) {
            listener.onAdOpened(this, ad);
        }
    }

    @Override
    public void onAdClicked(AdNode<NativeAd> node, Ad ad) {
        Logger.log("PanelNative", "onAdClicked : " + ad.getId());
        // Resetting marks the ad destroyed, so it stops reporting ready.
        if (destroyOnClick) {
            ad.reset();
        }
        if (listener != null) {
            listener.onAdClicked(this, ad);
        }
    }

    @Override
    public void onAdClosed(AdNode<NativeAd> node, Ad ad) {
        // Closing is only logged; the panel listener is not told.
        Logger.log("PanelNative", "onAdClosed : " + ad.getId());
    }

    @Override
    public void onAdLoaded(AdNode<NativeAd> node, Ad ad) {
        Logger.log("PanelNative", "onAdLoaded : " + ad.getId());
        if (listener != null) {
            listener.onAdLoaded(this, ad);
        }
    }

    @Override
    public void onAdFailedToLoad(AdNode<NativeAd> node, Ad ad, int errorCode) {
        Logger.log("PanelNative", "onAdFailedToLoad : " + ad.getId());
        // Falls back to the next ad in queue order, so the panel listener hears of a failure only
        // when the last node fails, and then with that ad's error code.
        if (node.next != null) {
            NativeAd next = node.next.ad;
            next.load();

        } else if (listener != null) {
            listener.onAdFailedToLoad(this, ad, errorCode);
        }
    }
}
