/*
 * Turns one native-ads section of a JSON config into a list of NativeAd instances and named
 * AdGroups that pick ads from that list by index, then tells GroupListeners which groups changed.
 * Ads are cached by id across reloads, so an id listed again keeps its instance. Load results come
 * in through the AdListener callbacks, are forwarded to an optional AdListener<AdManager>, and
 * once no ad is still loading the groups are compared with the last snapshot and changed ones are
 * dispatched. With fast ads enabled, the first successful load is dispatched at once through
 * onFastLoad and becomes the fallback ad groups get from getAd().
 */
package com.prirovik.ads.core.group;

import android.content.Context;

import com.facebook.ads.NativeAd.MediaCacheFlag;
import com.prirovik.ads.core.Ad;
import com.prirovik.ads.core.AdListener;
import com.prirovik.ads.nativead.AdmobConfig;
import com.prirovik.ads.nativead.NativeAd;
import com.prirovik.ads.nativead.admob.AdTypeCallback;
import com.prirovik.ads.nativead.admob.AdmobNativeAd;
import com.prirovik.ads.nativead.admob.FbNativeAdLoader;
import com.prirovik.ads.nativead.admob.NativeAdType;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the native ads config into {@linkplain NativeAd} entries and
 * {@linkplain AdGroup}s. The new group state will be dispatched using the
 * {@linkplain GroupListener#onGroupsChanged(List)}.
 */
public class AdManager implements AdSupplier, AdListener, AdTypeCallback {

    /**
     * Set by parseConfig; also false after any exception while parsing ads or groups.
     */
    private boolean enabled;

    private String configKey;

    private boolean firstLoadDone;

    private boolean enableFastAd;

    /**
     * Ad lifetime from the config in seconds, or -1 when absent, non-numeric or not positive; at
     * -1 setValidity is not called.
     */
    private int validitySeconds;

    /* The ad instance for showing. */
    private NativeAd shownAd;

    /**
     * Ads in config order; the indices in each "adGroup" string point into this list, and only ads
     * of a known type are added, so skipped entries shift later indices.
     */
    List<NativeAd> ads;

    Map<String, AdGroup> groups;

    /**
     * Last dispatched snapshot of each group by name, compared in updateGroups to find changes.
     */
    private Map<String, GroupState> groupStates;

    List<GroupListener> groupListeners;

    private int insertType;

    private AdmobConfig adFactory;

    private Context context;

    /* Cache of the built ads by id. */
    private Map<String, NativeAd> adsById = new HashMap<String, NativeAd>();

    /**
     * True as initialised; while true a clicked ad is reset.
     */
    private boolean autoReload = true;

    /* The simple callback. */
    AdListener<AdManager> listener;

    /**
     * Ad group listener.
     */
    public interface GroupListener {

        /**
         * Called when this {@linkplain AdManager groups} has
         * state changes.
         */
        void onGroupsChanged(List<AdGroup> groups);

        /**
         * Dispatched when the first ad is loaded and fast ads are enabled.
         */
        void onFastLoad(List<AdGroup> groups);
    }

    /**
     * Snapshot of the ad ids of a group, used to detect group changes.
     */
    private static class GroupState {

        final String name;

        List<String> adIds;

        GroupState(String name, List<NativeAd> ads) {
            this.name = name;
            adIds = new LinkedList<String>();
            for (NativeAd ad : ads) {
                adIds.add(ad.getId());
            }
        }

        /**
         * Equal means same name and same ids in the same order; a null other, as for a group with
         * no earlier snapshot, counts as a change.
         */
        boolean matches(GroupState other) {
            if (other == null || !name.equals(other.name)) {
                return false;
            }
            if (adIds.size() != other.adIds.size()) {
                return false;
            }
            for (int i = 0; i < adIds.size(); ++i) {
                if (!adIds.get(i).equals(other.adIds.get(i))) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Snapshots each group's current getAds() result, which can be the fallback ad when the group
     * has none of its own ready.
     */
    private static Map<String, GroupState> buildGroupStates(Map<String, AdGroup> groups) {
        Map<String, GroupState> result = new HashMap<String, GroupState>();
        for (AdGroup group : groups.values()) {
            List<NativeAd> ads = group.getAds();
            GroupState state = new GroupState(group.name, ads);
            result.put(group.name, state);
        }
        return result;
    }

    @Override
    public void onConfigLoaded(Object source) {
        // Each callback expects its source to be a NativeAd; any other source fails the cast with
        // ClassCastException.
        handleConfigLoaded((NativeAd) source);
    }

    @Override
    public void onAdLoaded(Object source, Ad ad) {
        handleAdLoaded((NativeAd) source, ad);
    }

    @Override
    public void onAdFailedToLoad(Object source, Ad ad, int code) {
        handleAdFailed((NativeAd) source, ad, code);
    }

    @Override
    public void onAdClosed(Object source, Ad ad) {
        handleAdClosed((NativeAd) source, ad);
    }

    @Override
    public void onAdClicked(Object source, Ad ad) {
        handleAdClicked((NativeAd) source, ad);
    }

    @Override
    public void onAdOpened(Object source, Ad ad) {
        handleAdOpened((NativeAd) source, ad);
    }

    public AdManager(Context context, String configKey, AdmobConfig factory) {
        this.context = context;
        this.configKey = configKey;
        this.adFactory = factory;
        this.ads = new LinkedList<NativeAd>();
        this.groups = new HashMap<String, AdGroup>();
        this.groupListeners = new LinkedList<GroupListener>();
        this.groupStates = new HashMap<String, GroupState>();
    }

    /**
     * Ads taken out of the list have their listener cleared, while cached instances stay in
     * adsById and are reused if the new config lists the same id.
     */
    public void loadConfig(JSONObject config) {
        // always clear everything in this ad group.
        clearAll();

        parseConfig(config);

        if (!enabled) {
            // no need to parse and load, we just back out.
            clearAll();
            // A disabled config also empties the cache, so a later enabled config builds fresh
            // instances.
            adsById.clear();
        }

        // notify this state change.
        if (listener != null) {
            // The listener hears onConfigLoaded after every call, whether or not the section is
            // enabled.
            listener.onConfigLoaded(this);
        }
    }

    private void parseConfig(JSONObject adsInfo) {
        // Only the object under configKey is read; when it is absent the section is disabled and
        // groups and ads stay empty.
        adsInfo = adsInfo.optJSONObject(configKey);
        if (adsInfo == null) {
            enabled = false;
            return;
        }

        // check the state of the ad group.
        if (adsInfo == null || !"1".equals(adsInfo.optString("enable"))) {
            enabled = false;
        } else {
            // insertType is 1 only for the string "1" and is copied into each group built later,
            // so it has to be set before parseGroups runs.
            if ("1".equals(adsInfo.optString("insertType"))) {
                this.insertType = 1;
            } else {
                this.insertType = 0;
            }

            enabled = true;

            if ("1".equals(adsInfo.optString("enableFastAd"))) {
                this.enableFastAd = true;
            } else {
                this.enableFastAd = false;
            }

            try {
                // Example: "3600" stays 3600, while "0", "-5" or a missing key becomes -1.
                validitySeconds = Integer.parseInt(
                        adsInfo.getString("periodOfValiditySeconds"));
                validitySeconds = validitySeconds > 0 ? validitySeconds : -1;
            } catch (Exception e) {
                validitySeconds = -1;
            }

            try {
                // parse two parts: the ads definition and the groups definition.
                parseAds(adsInfo);

                // Groups are parsed after ads because they index into the ads list; an exception
                // in parseAds disables the whole section, while a bad group is only skipped.
                parseGroups(adsInfo);
            } catch (Exception e) {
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
            // A missing "type" or "id" throws JSONException and fails the whole section; an
            // unknown type is skipped.
            String adType = adJson.getString("type");
            String adId = adJson.getString("id");
            NativeAdType type = NativeAdType.fromKey(adType);
            if (type == null) {
                continue;
            }
            /*
             * If an ad has already been built for this id, we just reuse it,
             * otherwise a new ad instance will be built.
             */
            NativeAd ad = adsById.get(adId);
            if (ad == null) {
                // The "fb" key goes through FbNativeAdLoader; every other known type becomes an
                // AdmobNativeAd with this manager passed in.
                if ("fb".equals(adType)) {
                    ad = FbNativeAdLoader.create(context, adType, adId, EnumSet.of(MediaCacheFlag.ICON), -1);
                } else {
                    ad = new AdmobNativeAd(context, type, this, adId, -1);
                }
                if (ad != null) {
                    adsById.put(adId, ad);
                }
            }
            // A factory that returns null aborts parsing with a RuntimeException, which
            // parseConfig catches and turns into enabled = false.
            if (ad == null) {
                throw new RuntimeException("type error.");
            }
            // A cached ad is added again for each entry with its id, so two entries with the same
            // id share one instance.
            ads.add(ad);
            if (validitySeconds > 0) {
                // Example: 3600 seconds becomes 3,600,000 ms. Worked out in long; values above
                // 2,147,483 seconds are capped at the int maximum.
                ad.setValidity((int) Math.min(validitySeconds * 1000L, Integer.MAX_VALUE));
            }
        }
    }

    private void parseGroups(JSONObject adsInfo) {
        // Every key of the section is tried as a group name, "ads" and "enable" included; keys
        // whose value is not an object with adGroup, start and interval fail inside parseGroup and
        // are ignored.
        Iterator<String> keys = adsInfo.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            AdGroup group = parseGroup(adsInfo, key);
            if (group != null) {
                groups.put(key, group);
            }
        }
    }

    private AdGroup parseGroup(JSONObject adsInfo, String key) {
        try {
            AdGroup result;
            JSONObject groupData;
            groupData = adsInfo.getJSONObject(key);
            String adGroup = groupData.getString("adGroup");
            // start and interval are read as strings and parsed, so a non-numeric value drops the
            // group.
            result = new AdGroup(
                    key,
                    Integer.parseInt(groupData.getString("start")),
                    Integer.parseInt(groupData.getString("interval")),
                    insertType,
                    this);
            // adGroup is a slash-separated list of indices into ads: "0/2" puts the first and
            // third ad into the group, and an index out of range or not a number drops the whole
            // group.
            String[] adIds = adGroup.split("/");
            for (int i = 0; i < adIds.length; ++i) {
                int index = Integer.parseInt(adIds[i]);
                result.addAd(ads.get(index));
            }
            return result;
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

    /**
     * Clears groups and the ad list but leaves adsById and groupStates, so cached ids can be
     * reused.
     */
    private void clearAll() {
        groups.clear();
        for (NativeAd ad : ads) {
            ad.setListener(null);
        }
        ads.clear();
        releaseUnusedAds();
    }

    /**
     * An ad that is neither loading nor ready has its listener cleared but stays in adsById.
     */
    private void releaseUnusedAds() {
        List<String> unused = new LinkedList<String>();
        for (String id : adsById.keySet()) {
            NativeAd ad = adsById.get(id);
            if (!ad.isLoading() && !ad.isReady()) {
                unused.add(id);
            }
        }
        for (String id : unused) {
            NativeAd ad = adsById.get(id);
            ad.setListener(null);
        }
    }

    @Override
    public void onAdTypeResolved(NativeAdType type, com.google.android.gms.ads.AdLoader builder) {
        // Binds the resolved native ad type to the loader using the AdmobConfig given at
        // construction.
        type.bindAd(builder, adFactory);
    }

    public void handleConfigLoaded(NativeAd ad) {

    }

    public void handleAdOpened(NativeAd nativeAd, Ad ad) {

    }

    public void handleAdClicked(NativeAd nativeAd, Ad ad) {
        // The clicked ad is reset before the outer listener hears of the click.
        if (autoReload) {
            ad.reset();
        }
        if (listener != null) {
            listener.onAdClicked(this, ad);
        }
    }

    public void handleAdClosed(NativeAd nativeAd, Ad ad) {

    }

    public void handleAdLoaded(NativeAd nativeAd, Ad ad) {
        if (listener != null) {
            listener.onAdLoaded(this, ad);
        }

        // Only the first successful load takes this branch, and firstLoadDone is set even when
        // fast ads are off.
        if (!firstLoadDone) {
            firstLoadDone = true;
            if (enableFastAd) {
                shownAd = nativeAd;

                // just update once on the first loaded ad for faster showing.
                List<AdGroup> targets = new LinkedList<AdGroup>(groups.values());
                if (targets.size() > 0) {
                    for (GroupListener listener : groupListeners) {
                        listener.onFastLoad(targets);
                    }
                }

                // Taking the snapshot here means the next updateGroups reports only groups changed
                // since the fast dispatch; returning skips that comparison for this load.
                groupStates = buildGroupStates(groups);
                return;
            }
        }

        // Groups are recomputed only once no ad in the list is still loading, so a batch of loads
        // ends in one onGroupsChanged.
        boolean allLoaded = true;
        for (NativeAd other : ads) {
            if (other.isLoading()) {
                allLoaded = false;
                break;
            }
        }
        if (allLoaded) {
            updateGroups();
        }
    }

    public void handleAdFailed(NativeAd nativeAd, Ad ad, int code) {
        if (listener != null) {
            listener.onAdFailedToLoad(this, ad, code);
        }

        // Failures count towards completion too; whichever ad finishes last, loaded or failed,
        // triggers updateGroups.
        boolean allLoaded = true;
        for (NativeAd other : ads) {
            if (other.isLoading()) {
                allLoaded = false;
                break;
            }
        }
        if (allLoaded) {
            updateGroups();
        }
    }

    @Override
    public NativeAd getAd() {
        // Null until a first load with fast ads enabled; AdGroup falls back to it when none of its
        // own ads is ready.
        return shownAd;
    }

    /**
     * Example: groups A and B where only A's ready ids went from [x] to [x, y] give targets [A];
     * listeners are called even when targets is empty.
     */
    private void updateGroups() {
        List<AdGroup> targets = new LinkedList<AdGroup>();
        Map<String, GroupState> currentStates = buildGroupStates(groups);
        for (AdGroup group : groups.values()) {
            if (!currentStates.get(group.name).matches(groupStates.get(group.name))) {
                targets.add(group);
            }
        }
        groupStates = currentStates;
        for (GroupListener listener : groupListeners) {
            listener.onGroupsChanged(targets);
        }
    }
}
