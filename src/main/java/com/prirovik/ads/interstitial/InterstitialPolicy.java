/*
 * Decides when an interstitial placement may be shown and tracks which activity is in front.
 * Registering for activity lifecycle callbacks in the constructor lets onActivityResumed keep a
 * weak reference to the latest resumed activity, which InterstitialAd uses to show ads.
 * applyConfig reads the placement's enable flag and two minute limits. canShow is false while the
 * placement is disabled, within the grace period after the stored open time, or within the
 * interval after an open in this process. As InterstitialAd's listener, it records open times and
 * reloads after a close.
 */
package com.prirovik.ads.interstitial;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.prirovik.ads.core.Ad;
import com.prirovik.ads.core.AdListener;
import com.prirovik.util.Logger;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * A basic class to control the behavior of displaying Interstitial ads.
 */
public class InterstitialPolicy implements Application.ActivityLifecycleCallbacks, AdListener {

    /**
     * Config key of this placement
     */
    private String placementKey;

    private SharedPreferences prefs;

    /**
     * Positive minute limits, or -1 when the value is missing, not above zero or unparsable;
     * isInCooldown ignores values that are not above zero.
     */
    private int gracePeriodMinutes;
    private int intervalMinutes;

    private boolean enabled;

    /**
     * Weak, so keeping the last resumed activity does not stop it from being garbage-collected.
     */
    private WeakReference<Activity> currentActivity;

    /**
     * lastOpenedTime starts at 0 and is set on each open in this process; lastShownTime is read
     * once from preferences and not changed afterwards.
     */
    private long lastOpenedTime;
    private long lastShownTime;

    public InterstitialPolicy(Application application, String placementKey) {
        this.placementKey = placementKey;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(application);
        this.lastShownTime = prefs.getLong("lastInterstitialAdOpenedTime_", 0);
        // From here the application calls back on every activity lifecycle event; currentActivity
        // stays null until the first resume.
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * The cast makes Java pick the typed overload below rather than recurse; a sender that is not
     * an InterstitialAd throws ClassCastException.
     */
    @Override
    public void onAdLoaded(Object sender, Ad ad) {
        onAdLoaded((InterstitialAd) sender, ad);
    }

    @Override
    public void onAdFailedToLoad(Object sender, Ad ad, int errorCode) {
        onAdFailed((InterstitialAd) sender, ad, errorCode);
    }

    @Override
    public void onAdClosed(Object sender, Ad ad) {
        onAdClosed((InterstitialAd) sender, ad);
    }

    @Override
    public void onAdClicked(Object sender, Ad ad) {
        onAdClicked((InterstitialAd) sender, ad);
    }

    @Override
    public void onAdOpened(Object sender, Ad ad) {
        onAdOpened((InterstitialAd) sender, ad);
    }

    @Override
    public void onConfigLoaded(Object sender) {
        onAdPrepared((InterstitialAd) sender);
    }

    public void applyConfig(JSONObject config) {
        // Cleared first, so a missing placement, a disabled flag or a parse failure all leave the
        // policy disabled.
        enabled = false;

        JSONObject placementConfig = config.optJSONObject(placementKey);

        if (placementConfig == null) {
            // No config for this placement
            return;
        }

        try {
            enabled = "1".equals(placementConfig.optString("enable"));

            if (!enabled) {
                return;
            }

            // Get Grace period time
            try {
                String period = placementConfig.getString("gracePeriodMinutes");
                gracePeriodMinutes = Integer.parseInt(period);
                // Example: "5" gives 5, while "0", "-2", a missing key or "abc" give -1, which
                // turns the grace check off.
                gracePeriodMinutes = gracePeriodMinutes > 0 ? gracePeriodMinutes : -1;
            } catch (Exception e) {
                gracePeriodMinutes = -1;
            }
            // Get Interval period time
            try {
                String period = placementConfig.getString("intervalMinutes");
                intervalMinutes = Integer.parseInt(period);
                intervalMinutes = intervalMinutes > 0 ? intervalMinutes : -1;
            } catch (Exception e) {
                intervalMinutes = -1;
            }

        } catch (Exception e) {
            enabled = false;
            ThrowableExtension.printStackTrace(e);
        }
    }

    public boolean canShow() {
        return !isInCooldown();
    }

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    protected boolean isInCooldown() {
        // A disabled placement counts as permanent cooldown, which is how canShow blocks it.
        if (!enabled) {
            return true;
        }
        long now = System.currentTimeMillis();
        // With no stored time the default 0 makes now minus lastShownTime exceed any grace period,
        // so this check passes.
        if (gracePeriodMinutes > 0) {
            long gracePeriod = gracePeriodMinutes * 60 * 1000;
            if (now - lastShownTime < gracePeriod) {
                return true;
            }
        }

        // Example with intervalMinutes 3: 3 * 60 * 1000 = 180000 ms, so after an open at time t,
        // canShow stays false until t + 180000.
        if (intervalMinutes > 0) {
            long intervalPeriod = intervalMinutes * 60 * 1000;

            if (now - lastOpenedTime < intervalPeriod) {
                return true;
            }
        }

        return false;
    }

    public void onAdOpened(InterstitialAd ad, Ad networkAd) {
        Logger.log("IntersPolicy",
                "onAdOpened : " + placementKey + " : " + networkAd.getAdType() + " : " + networkAd
                        .getId());
        // Feeds the interval check. apply() persists it asynchronously; the constructor reads it
        // back as lastShownTime, so the grace period runs from the last show after a restart.
        lastOpenedTime = System.currentTimeMillis();
        prefs.edit().putLong("lastInterstitialAdOpenedTime_", lastOpenedTime).apply();
    }

    public void onAdClicked(InterstitialAd ad, Ad networkAd) {
    }

    /**
     * Resets the closed ad and loads the next one
     */
    public void onAdClosed(InterstitialAd ad, Ad networkAd) {
        // The closed ad is reset before load(), which returns early if the provider still reports
        // an ad ready or pending.
        networkAd.reset();
        ad.load();
    }

    public void onAdLoaded(InterstitialAd ad, Ad networkAd) {

    }

    public void onAdFailed(InterstitialAd ad, Ad networkAd, int errorCode) {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Logger.log("IntersPolicy", "onActivityCreated : " + activity.getClass().getName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.log("IntersPolicy", "onActivityStarted : " + activity.getClass().getName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.log("IntersPolicy", "onActivityResumed : " + activity.getClass().getName());
        // Only resume updates the reference; pause, stop and destroy leave it pointing at the last
        // resumed activity until that activity is collected.
        currentActivity = new WeakReference<Activity>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.log("IntersPolicy", "onActivityPaused : " + activity.getClass().getName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.log("IntersPolicy", "onActivityStopped : " + activity.getClass().getName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.log("IntersPolicy", "onActivityDestroyed : " + activity.getClass().getName());
    }

    public void onAdPrepared(InterstitialAd ad) {

    }
}
