/*
 * Reads one banner section of a JSON config, chosen by configKey, into an ad size, a refresh rate
 * and a list of (type, id) pairs for the "admob" and "DFP" entries. parseConfig is the only writer
 * of this state, and hasAds() is true only when the section is enabled and at least one pair was
 * kept. A StateListener set through setListener is told whenever a parseConfig call flips
 * hasAds(), so it must be set before the config arrives to hear the first change. A null parser
 * passed to the constructor falls back to AdParser.defaultParser, so parseConfig can always call
 * it.
 */
package com.prirovik.ads.core.banner;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.google.android.gms.ads.AdSize;
import com.prirovik.ads.core.config.AdInfo;
import com.prirovik.ads.core.config.AdParser;
import com.prirovik.util.InstallerUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerController {
    private final Context context;

    private AdSize adSize;

    private int refreshRate;

    private List<Pair<String, String>> adEntries = new ArrayList<Pair<String, String>>();

    private boolean enabled;

    private AdParser factory;

    private final String configKey;

    private StateListener listener;

    private boolean exclusive = true;

    private boolean inAllView = true;

    private boolean loadIfOpened = true;

    private final BannerHost host;

    public BannerController(Context context, BannerHost host, AdParser factory, String configKey) {
        this.context = context;
        this.host = host;
        this.factory = factory;
        this.configKey = configKey;
        if (factory == null) {
            this.factory = AdParser.defaultParser;
        }
    }

    public void parseConfig(JSONObject config) {
        // Taken before clearing so a change of hasAds() can be reported.
        boolean hadAds = hasAds();

        // A missing section returns before entries are cleared; hasAds() reads false because
        // enabled is false, and the listener hears it if that is a flip.
        JSONObject adsInfo = config.optJSONObject(configKey);
        if (adsInfo == null) {
            enabled = false;
            if (hadAds && this.listener != null) {
                listener.onStateChanged(this, false);
            }
            return;
        }

        // Entries are dropped before the new section is read, so a section that is now disabled or
        // has no usable ads leaves hasAds() false.
        clearEntries();

        // check the state of the ad group.
        if (adsInfo == null || !"1".equals(adsInfo.optString("enable"))) {
            // Anything but the string "1" in "enable", including a missing key, disables the
            // group.
            enabled = false;
        } else {
            enabled = true;

            try {
                // The three flags default to true when the key is absent or not a boolean.
                exclusive = adsInfo.optBoolean("exclusive", true);
                inAllView = adsInfo.optBoolean("inAllView", true);
                loadIfOpened = adsInfo.optBoolean("loadIfOpened", true);

                // Unknown or missing styles fall back to SMART_BANNER; SMART_LARGE_BANNER is the
                // only style sized from the screen.
                String style = adsInfo.optString("style");
                if ("BANNER".equals(style)) {
                    adSize = AdSize.BANNER;
                } else if ("SMART_BANNER".equals(style)) {
                    adSize = AdSize.SMART_BANNER;
                } else if ("FULL_BANNER".equals(style)) {
                    adSize = AdSize.FULL_BANNER;
                } else if ("LARGE_BANNER".equals(style)) {
                    adSize = AdSize.LARGE_BANNER;
                } else if ("LEADERBOARD".equals(style)) {
                    adSize = AdSize.LEADERBOARD;
                } else if ("MEDIUM_RECTANGLE".equals(style)) {
                    adSize = AdSize.MEDIUM_RECTANGLE;
                } else if ("WIDE_SKYSCRAPER".equals(style)) {
                    adSize = AdSize.WIDE_SKYSCRAPER;
                } else if ("FLUID".equals(style)) {
                    adSize = AdSize.FLUID;
                } else if ("SEARCH".equals(style)) {
                    adSize = AdSize.SEARCH;
                } else if ("SMART_LARGE_BANNER".equals(style)) {
                    adSize = smartBannerSize();
                } else {
                    adSize = AdSize.SMART_BANNER;
                }

                JSONArray ads = adsInfo.optJSONArray("ads");
                // Refresh rate and entries are read only when "ads" has items; otherwise
                // refreshRate keeps its earlier value and the list stays empty.
                if (ads != null && ads.length() > 0) {
                    try {
                        // A missing, non-numeric or non-positive refreshRate becomes 30; "0" and
                        // "abc" both give 30, while "45" stays 45.
                        refreshRate = Integer.parseInt(adsInfo.getString("refreshRate"));
                        if (refreshRate <= 0) {
                            refreshRate = 30;
                        }
                    } catch (Exception e) {
                        refreshRate = 30;
                    }

                    for (int j = 0; j < ads.length(); ++j) {
                        JSONObject ad = ads.getJSONObject(j);
                        // Entries the parser rejects are skipped, and only "admob" and "DFP" types
                        // are kept, in array order; an entry of any other type is dropped.
                        AdInfo info = factory.parse(ad);
                        if (info == null) {
                            continue;
                        }

                        String type = info.type;
                        if ("admob".equals(type) || "DFP".equals(type)) {
                            adEntries.add(new Pair<String, String>(type, info.id));
                        }
                    }
                }
            } catch (Exception e) {
                // A failure part way through keeps the entries added before it and leaves enabled
                // true, so hasAds() can still be true.
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                InstallerUtils.logError(e);
            }
        }

        // The listener hears only when the value differs from the one taken at the start, so
        // parsing the same config again is silent.
        if (hadAds != hasAds() && this.listener != null) {
            listener.onStateChanged(this, hasAds());
        }
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    public boolean hasAds() {
        return enabled && adEntries.size() > 0;
    }

    private void clearEntries() {
        adEntries.clear();
    }

    /**
     * Sizes the banner from the shorter screen side: full width and a height of width*100/320
     * pixels, both converted to dp. Example: 1080 px at density 3 gives ratio 1080*100/320 = 337,
     * so 360 x 112 dp.
     */
    private AdSize smartBannerSize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Taking the shorter side gives the same size in portrait and landscape.
        width = width <= height ? width : height;
        int ratio = width * 100 / 320;
        int bannerWidth = (int) (width / metrics.density);
        int bannerHeight = (int) (ratio / metrics.density);
        return new AdSize(bannerWidth, bannerHeight);
    }

    /**
     * Receives hasAds() changes from parseConfig, called directly on the thread that parses.
     */
    public interface StateListener {

        void onStateChanged(BannerController controller, boolean hasAds);
    }
}
