package com.prirovik.ads.core.group;

import com.prirovik.ads.nativead.NativeAd;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * A group of ads.
 */
public class AdGroup {

    /**
     * start and interval are parsed from the group's config strings; insertType is copied from the
     * manager.
     */
    public final String name;

    public final int start;

    public final int interval;

    public final int insertType;

    private final List<NativeAd> ads;

    private AdSupplier supplier;

    /**
     * Package-private: AdManager builds groups and fills them through addAd.
     */
    AdGroup(String name, int start, int interval, int insertType, AdSupplier supplier) {
        this.name = name;
        this.start = start;
        this.interval = interval;
        this.insertType = insertType;
        this.supplier = supplier;
        ads = new LinkedList<NativeAd>();
    }

    /**
     * Returns this group's ready ads in insertion order. If none is ready, returns the supplier's
     * ad when it is ready, else an empty list; those two fallback lists cannot be modified.
     */
    public List<NativeAd> getAds() {
        List<NativeAd> loaded = loadedAds();
        if (loaded.size() == 0) {
            // if no ad is loaded in this group, ask the supplier to provide one.
            NativeAd ad = supplier.getAd();
            if (ad != null && ad.isReady()) {
                return Arrays.asList(ad);
            } else {
                return Collections.emptyList();
            }
        } else {
            return loaded;
        }
    }

    /**
     * Get the loaded ads in an ad group.
     *
     * @return the loaded ads in this group.
     */
    private List<NativeAd> loadedAds() {
        List<NativeAd> result = new LinkedList<NativeAd>();
        for (NativeAd ad : ads) {
            if (ad.isReady()) {
                result.add(ad);
            }
        }
        return result;
    }

    /**
     * Duplicates are kept, so one ad may appear twice in a group.
     */
    void addAd(NativeAd ad) {
        ads.add(ad);
    }
}
