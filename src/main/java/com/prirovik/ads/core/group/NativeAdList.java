/*
 * Keeps one native-ads section of a JSON config as an ordered queue of NativeAd nodes and loads
 * them as a waterfall: loadCurrent starts the head, and each load success or failure starts the
 * next node. Ads are cached by id across reloads. getAdAt maps a list position to a ready ad using
 * the section's start and interval, cycling through ready ads when slots outnumber them. Node
 * callbacks arrive through the AdListener methods with the AdNode as source and are forwarded, as
 * needed, to an optional AdListener<NativeAdList>.
 */
package com.prirovik.ads.core.group;

import android.content.Context;

import com.facebook.ads.NativeAd.MediaCacheFlag;
import com.prirovik.ads.core.Ad;
import com.prirovik.ads.core.AdListener;
import com.prirovik.ads.core.config.AdInfo;
import com.prirovik.ads.core.config.AdNode;
import com.prirovik.ads.core.config.AdParser;
import com.prirovik.ads.core.config.AdQueue;
import com.prirovik.ads.nativead.AdmobConfig;
import com.prirovik.ads.nativead.NativeAd;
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

/**
 * A list of native ads.
 */
public class NativeAdList extends AdQueue<NativeAd> implements AdListener, AdTypeCallback {

    private boolean enabled;

    private String configKey;

    private Map<String, NativeAd> ads = new HashMap<String, NativeAd>();

    private int start;

    private int interval;

    private int validitySeconds;

    private final Context context;

    private AdmobConfig adFactory;

    private AdParser configFactory;

    /* The simple callback. */
    private AdListener<NativeAdList> listener;

    public NativeAdList(Context context, String configKey, AdmobConfig adFactory, AdParser configFactory) {
        this.context = context;
        this.configKey = configKey;
        this.adFactory = adFactory;
        this.configFactory = configFactory;
        if (configFactory == null) {
            this.configFactory = AdParser.defaultParser;
        }
    }

    /**
     * True only when the section is enabled and the queue has a head node.
     */
    public boolean isAvailable() {
        return enabled && getHead() != null;
    }

    public void setListener(AdListener<NativeAdList> listener) {
        this.listener = listener;
    }

    /**
     * Slots are served by getAdAt instead; this always throws.
     */
    public NativeAd getAd() {
        throw new UnsupportedOperationException("Please use requestAd.");
    }

    /**
     * Example with start 2 and interval 5: index 12 gives order (12-2)/5 = 2, the third ready ad
     * in queue order; with only two ready ads, order 2 wraps to 2 % 2 = 0, the first ready ad.
     * Indices below start or between slots return null.
     */
    public NativeAd getAdAt(int index) {
        if (!isAvailable()) {
            return null;
        }
        if (index < start) {
            return null;
        } else {
            if ((index - start) % interval == 0) {
                // ad should be inserted here.
                int order = (index - start) / interval;
                int ready = 0;
                for (AdNode<NativeAd> node = getHead(); node != null; node = node.next) {
                    if (node.ad.isReady()) {
                        if (ready == order) {
                            return node.ad;
                        }
                        ++ready;
                    }
                }

                // With no ready ad at all, every slot is empty.
                if (ready == 0) {
                    return null;
                }
                // wrap around the ready ads.
                int target = order % ready;
                ready = 0;
                for (AdNode<NativeAd> node = getHead(); node != null; node = node.next) {
                    if (node.ad.isReady()) {
                        if (ready == target) {
                            return node.ad;
                        }
                        ++ready;
                    }
                }

                return null;
            } else {
                return null;
            }
        }
    }

    public void loadCurrent() {
        // load the head ad only when no ad is ready or pending.
        if (enabled && !hasReady() && !hasPending()) {
            AdNode<NativeAd> head = getHead();
            if (head != null) {
                head.ad.load();
            }
        }
    }

    public void loadConfig(JSONObject config) {
        // always clear everything in this ad list.
        resetAll();

        parseConfig(config);

        if (!enabled) {
            // no need to parse and load, we just back out.
            resetAll();
            // A disabled config also empties the id cache, so a later config builds fresh
            // instances.
            ads.clear();
        }

        // onConfigLoaded fires after every call, whether or not the section is enabled.
        if (listener != null) {
            listener.onConfigLoaded(this);
        }
    }

    private void parseConfig(JSONObject adsInfo) {
        enabled = true;
        adsInfo = adsInfo.optJSONObject(configKey);
        if (adsInfo == null) {
            enabled = false;
            return;
        } // check the state of the ad group.
        if (adsInfo == null || !"1".equals(adsInfo.optString("enable"))) {
            enabled = false;
        } else if (enabled) {

            // Missing start and interval default to 0 and 10, so positions 0, 10, 20 and so on
            // hold ads.
            start = adsInfo.optInt("start", 0);
            interval = adsInfo.optInt("interval", 10);

            try {
                // "3600" stays 3600; a missing, non-numeric, zero or negative value gives -1, and
                // then setValidity is not called.
                validitySeconds = Integer.parseInt(
                        adsInfo.getString("periodOfValiditySeconds"));
                validitySeconds = validitySeconds > 0 ? validitySeconds : -1;
            } catch (Exception e) {
                validitySeconds = -1;
            }

            try {
                // parse the ads definition.
                parseAds(adsInfo);
            } catch (Exception e) {
                // Any parse failure disables the list, and loadConfig then clears the queue again.
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                enabled = false;
            }
        }
    }

    private void parseAds(JSONObject adsInfo) throws JSONException {
        // parse the "ads" section
        JSONArray config = adsInfo.getJSONArray("ads");
        for (int i = 0; i < config.length(); ++i) {
            JSONObject adJson = config.getJSONObject(i);
            // Entries the parser rejects, or whose type NativeAdType does not know, are skipped
            // without failing the rest.
            AdInfo info = configFactory.parse(adJson);
            if (info == null) {
                continue;
            }

            String adType = info.type;
            String adId = info.id;
            NativeAdType type = NativeAdType.fromKey(adType);
            if (type == null) {
                continue;
            }
            /*
             * If an ad has already been built for this id, we just reuse it,
             * otherwise a new ad instance will be built.
             */
            NativeAd ad = ads.get(adId);
            if (ad == null) {
                // The "fb" key goes through FbNativeAdLoader; every other known type becomes an
                // AdmobNativeAd with this list passed in.
                if ("fb".equals(adType)) {
                    ad = FbNativeAdLoader.create(context, adType, adId, EnumSet.of(MediaCacheFlag.ICON), -1);
                } else {
                    ad = new AdmobNativeAd(context, type, this, adId, -1);
                }
                if (ad != null) {
                    ads.put(adId, ad);
                }
            }
            // A null from a factory aborts the rest of the array; parseConfig catches it and
            // disables the list.
            if (ad == null) {
                throw new RuntimeException("type error.");
            }
            // Each node is given this list, and the AdListener methods below cast their source
            // back to AdNode.
            enqueue(new AdNode<NativeAd>(ad, this));
            if (validitySeconds > 0) {
                // Worked out in long; values above 2,147,483 seconds are capped at the int maximum.
                ad.setValidity((int) Math.min(validitySeconds * 1000L, Integer.MAX_VALUE));
            }
        }
    }

    /**
     * Empties the queue, then clears listeners on cached ads that are neither loading nor ready;
     * those ads stay in the cache.
     */
    private void resetAll() {
        clear();
        releaseUnused();
    }

    private void releaseUnused() {
        List<String> unused = new LinkedList<String>();
        for (String id : ads.keySet()) {
            NativeAd ad = ads.get(id);
            if (!ad.isLoading() && !ad.isReady()) {
                unused.add(id);
            }
        }
        for (String id : unused) {
            NativeAd ad = ads.get(id);
            ad.setListener(null);
        }
    }

    @Override
    public void onAdTypeResolved(NativeAdType type, com.google.android.gms.ads.AdLoader builder) {
        // Binds the resolved native ad type to the loader using the AdmobConfig given at
        // construction.
        type.bindAd(builder, adFactory);
    }

    public void handleConfigLoaded(AdNode<NativeAd> node) {

    }

    public void reportOpened(AdNode<NativeAd> node, Ad ad) {
        Logger.debug("SimpleNativeList", "onAdOpened : " + ad.getId());
        if (listener != null) {
            listener.onAdOpened(this, ad);
        }
    }

    public void reportClicked(AdNode<NativeAd> node, Ad ad) {
        Logger.debug("SimpleNativeList", "onAdClicked : " + ad.getId());
        if (listener != null) {
            listener.onAdClicked(this, ad);
        }
    }

    public void reportClosed(AdNode<NativeAd> node, Ad ad) {
        Logger.debug("SimpleNativeList", "onAdClosed : " + ad.getId());
    }

    public void reportLoaded(AdNode<NativeAd> node, Ad ad) {
        Logger.debug("SimpleNativeList", "onAdLoaded : " + ad.getId());
        // A successful load also starts the next node, so loading keeps moving down the queue
        // after successes too.
        if (node.next != null) {
            node.next.ad.load();
        }
        if (listener != null) {
            listener.onAdLoaded(this, ad);
        }
    }

    @Override
    public void onAdLoaded(Object source, Ad ad) {
        reportLoaded((AdNode<NativeAd>) source, ad);
    }

    @Override
    public void onAdFailedToLoad(Object source, Ad ad, int code) {
        reportFailed((AdNode<NativeAd>) source, ad, code);
    }

    @Override
    public void onAdClosed(Object source, Ad ad) {
        reportClosed((AdNode<NativeAd>) source, ad);
    }

    @Override
    public void onAdClicked(Object source, Ad ad) {
        reportClicked((AdNode<NativeAd>) source, ad);
    }

    @Override
    public void onAdOpened(Object source, Ad ad) {
        reportOpened((AdNode<NativeAd>) source, ad);
    }

    @Override
    public void onConfigLoaded(Object source) {
        handleConfigLoaded((AdNode<NativeAd>) source);
    }


    /**
     * Delegates to getAd, so it throws UnsupportedOperationException as well.
     */
    @Override
    public NativeAd getReady() {
        return getAd();
    }

    public void reportFailed(AdNode<NativeAd> node, Ad ad, int code) {
        Logger.debug("SimpleNativeList", "onAdFailedToLoad : " + ad.getId());
        // A failure hands over to the next node; the outer listener hears of a failure only from
        // the last node, so if three nodes all fail it hears once, from the third.
        if (node.next != null) {
            node.next.ad.load();
        } else if (listener != null) {
            listener.onAdFailedToLoad(this, ad, code);
        }
    }

}
