package com.prirovik.ads.interstitial2;

import android.app.Activity;
import android.content.Context;

import com.prirovik.ads.core.Ad;
import com.prirovik.ads.core.AdListener;
import com.prirovik.ads.core.config.AdInfo;
import com.prirovik.ads.core.config.AdNode;
import com.prirovik.ads.core.config.AdParser;
import com.prirovik.ads.core.config.AdQueue;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad queue specifically for interstitial ads. Also bind to the listener interface
 * <p>
 * Each request for new ads would attempt to reuse from previously stored list, if not, it would trigger
 * ads creations, store, then queue them in the requested order.
 */
public abstract class AdProvider extends AdQueue<InterstitialAd> implements AdListener {
    private final int maxAge;
    private AdListener<AdProvider> listener;
    private Map<String,InterstitialAd> adCache;
    private AdParser specParser;
    private final Context context;

    /**
     * Constructs the queue instance
     *
     * @param context      context used for creating ads
     * @param listener     listener receiving the events of all queued ads as events of this queue
     * @param maxAgeMillis set as maximum age on all queued ads
     * @param adCache      shared cache of created ads, keyed by ad id
     * @param specParser   using to generate AdInfo
     */
    public AdProvider(Context context, AdListener<AdProvider> listener, int maxAgeMillis, Map<String, InterstitialAd> adCache, AdParser specParser) {
        this.context = context;
        this.listener = listener;
        maxAge = maxAgeMillis;
        this.adCache = adCache;
        this.specParser = specParser;
        if (specParser == null) {
            this.specParser = AdParser.defaultParser;
        }
    }

    // Callbacks from the queued ads, passed on with their node

    @Override
    public void onConfigLoaded(Object adNode) {
        // Each callback casts its first argument, so senders must pass the AdNode; any other
        // object throws ClassCastException.
        onEntryAdded((AdNode<InterstitialAd>) adNode);
    }

    @Override
    public void onAdLoaded(Object adNode, Ad sender) {
        notifyLoaded((AdNode<InterstitialAd>) adNode, sender);
    }

    @Override
    public void onAdFailedToLoad(Object adNode, Ad sender, int code) {
        handleFailure((AdNode<InterstitialAd>) adNode, sender, code);
    }

    @Override
    public void onAdClosed(Object adNode, Ad sender) {
        notifyClosed((AdNode<InterstitialAd>) adNode, sender);
    }

    @Override
    public void onAdClicked(Object adNode, Ad sender) {
        notifyLeftApplication((AdNode<InterstitialAd>) adNode, sender);
    }

    @Override
    public void onAdOpened(Object adNode, Ad sender) {
        notifyOpened((AdNode<InterstitialAd>) adNode, sender);
    }

    /**
     * Starts loading the ad at the head of the queue, if any.
     */
    public void loadAd() {
        // Only the head starts loading. Later nodes load only when handleFailure moves down the
        // queue after a failure.
        AdNode<InterstitialAd> node = getHead();
        if (node != null) {
            node.ad.load();
        }
    }

    /**
     * Queues the supported ads listed under the "ads" key of the given json.
     *
     * @param json data structure holding the ad list
     * @throws JSONException using default throwing behavior of {@link org.json.JSONObject}
     */
    public void loadFromJson(JSONObject json) throws JSONException {
        JSONArray adSpecJsonArray = json.optJSONArray("ads");
        // A missing or empty "ads" array leaves the queue unchanged. getJSONObject throws if an
        // entry is not an object.
        if (adSpecJsonArray != null && adSpecJsonArray.length() > 0) {
            List<AdSpec> adSpecs = new LinkedList<>();
            for (int i = 0; i < adSpecJsonArray.length(); ++i) {
                JSONObject jsonObject = adSpecJsonArray.getJSONObject(i);
                AdInfo info = specParser.parse(jsonObject);
                // Entries are skipped when the parser returns null or when this provider does not
                // support their type; the rest keep their order.
                if (info != null) {
                    String adNetworkType = info.type;
                    if (isSupported(adNetworkType)) {
                        adSpecs.add(new AdSpec(adNetworkType, info.id));
                    }
                }
            }
            addAds(adSpecs);
        }
    }

    /**
     * Shows the ready ad of the queue. If no ad is ready, nothing happens.
     *
     * @param ownerActivity not used
     */
    public void showAd(Activity ownerActivity) {
        InterstitialAd ad = getReady();
        if (ad != null) {
            ad.show();
        }
    }

    /**
     * Clear the queue. Any subsequent callback from the ads is no longer passed to the listener
     */
    @Override
    public void clear() {
        // The listener is dropped after the queue clears, so callbacks that still arrive from
        // cached ads stop here.
        super.clear();
        listener = null;
    }

    /**
     * Takes the ads for the given specs from the cache or creates them, then queues them
     */
    private void addAds(List<AdSpec> specs) {
        purgeInvalidAds();

        for (AdSpec spec : specs) {
            // The cache is keyed by placement id and may be shared, so a placement created earlier
            // is reused rather than rebuilt. Duplicate specs enqueue the same instance in two
            // nodes.
            InterstitialAd ad = adCache.get(spec.placementId);
            if (ad == null) {
                // not cached yet: create and cache it
                ad = createAd(context, spec.placementId, spec.network);
                // Networks the subclass cannot build are skipped, and nothing is cached for them.
                if (ad == null) {
                    continue;
                }
                adCache.put(spec.placementId, ad);
            }
            AdNode<InterstitialAd> node = new AdNode<InterstitialAd>(ad, AdProvider.this);
            // This is applied on every enqueue, so this provider's maxAge overrides a cached ad's
            // earlier value.
            node.ad.setMaxAge(maxAge);
            enqueue(node);
        }
    }

    protected abstract InterstitialAd createAd(Context context, String placementKey, String networkKey);

    protected abstract boolean isSupported(String adNetworkType);

    /**
     * Dispatch event back to the outside listener
     *
     * @param adNode ad node if further treatment desired
     * @param ad     ad callback firing
     */
    public void notifyOpened(AdNode<InterstitialAd> adNode, Ad ad) {
        // The outside listener sees the provider, not the node, as the first argument.
        if (listener != null) {
            listener.onAdOpened(this, ad);
        }
    }

    public void notifyLeftApplication(AdNode<InterstitialAd> adNode, Ad ad) {
        if (listener != null) {
            listener.onAdClicked(this, ad);
        }
    }

    public void notifyClosed(AdNode<InterstitialAd> adNode, Ad ad) {
        if (listener != null) {
            listener.onAdClosed(this, ad);
        }
    }

    public void notifyLoaded(AdNode<InterstitialAd> adNode, Ad ad) {
        if (listener != null) {
            listener.onAdLoaded(this, ad);
        }
    }

    public void handleFailure(AdNode<InterstitialAd> adNode, Ad ad, int code) {
        // try the next ad in the queue before reporting the failure
        if (adNode.next != null) {
            adNode.next.ad.load();
        } else if (listener != null) {
            listener.onAdFailedToLoad(this, ad, code);
        }
    }

    /**
     * Collects the cache entries that are neither loading nor ready.
     * The collected entries are currently left in the cache.
     */
    private void purgeInvalidAds() {
        List<String> staleEntries = new LinkedList<String>();
        for (String key : adCache.keySet()) {
            Ad v = adCache.get(key);
            if (!v.isLoading() && !v.isReady()) {
                staleEntries.add(key);
            }
        }

        for (String stale : staleEntries) {
        }
    }

    protected static class AdSpec {
        public final String network;
        public final String placementId;

        public AdSpec(String network, String placementId) {
            this.network = network;
            this.placementId = placementId;
        }
    }

    public void onEntryAdded(AdNode<InterstitialAd> node) {
    }
}
