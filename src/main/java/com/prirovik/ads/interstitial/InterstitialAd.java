/*
 * Drives one interstitial placement: a JSON config picks a provider, the provider loads ads and
 * reports back through the AdListener callbacks, and show() displays an ad behind a loading
 * overlay. onConfigReceived hands the placement's object to applyAdConfig, which resets state,
 * builds a NetworkAdProvider for type "native" or an AdmobProvider for "admob", loads it from the
 * JSON and shows at once if the policy allows. show() either displays a ready ad or sets
 * pendingShow so that notifyLoaded displays the next one to load. Displaying attaches a spinner
 * view to the activity, waits one second on a Handler, rechecks the policy and then calls the
 * provider's showAd. Provider events reach the single listener with this object as sender.
 */
package com.prirovik.ads.interstitial;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.wang.avi.AVLoadingIndicatorView;
import com.prirovik.ads.R;
import com.prirovik.ads.core.Ad;
import com.prirovik.ads.core.AdListener;
import com.prirovik.ads.core.config.AdParser;
import com.prirovik.ads.interstitial2.AdmobProvider;
import com.prirovik.ads.interstitial2.AdProvider;
import com.prirovik.ads.interstitial2.NetworkAdProvider;
import com.prirovik.ads.nativead.AdmobConfig;
import com.prirovik.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Basic wrapper to handle an Ad currently available.
 */
public class InterstitialAd implements AdListener {

    /**
     * Context used to inflate the loading view and handed to each provider.
     */
    private final Application application;

    /**
     * Supplies the current activity and the canShow gate that is checked before an ad is shown.
     */
    private InterstitialPolicy policy;

    // Config key for this Interstitial instance
    private String placement;

    private final View loadingView;

    // Shared with the providers; cleared when the placement is disabled
    private Map<String, com.prirovik.ads.interstitial2.InterstitialAd> adTypes = new HashMap<>();

    /**
     * Not null after construction, because the constructor substitutes AdParser.defaultParser.
     */
    private AdParser parser;

    private int retryCount;

    // True while a show request is in progress
    private boolean showing;

    // Show the ad as soon as one has loaded
    private boolean pendingShow;

    // Current Ad
    AdProvider currentAd;

    // Event listener
    private AdListener<InterstitialAd> listener;

    // Activity the loading view is attached to
    private Activity activity;

    /**
     * adConfig is passed only to AdmobProvider, and timeoutMs only to NetworkAdProvider.
     */
    private final com.prirovik.ads.core.AdProvider adConfig;
    private final int timeoutMs;

    /**
     * settings go only to NetworkAdProvider; progressView is the spinner inside loadingView and is
     * hidden on detach.
     */
    private final AdmobConfig settings;
    private final AVLoadingIndicatorView progressView;

    /**
     * hideRunnable is the delayed show task; detachLoadingView cancels everything queued on
     * handler, this task included.
     */
    private Runnable hideRunnable;
    private Handler handler;

    public InterstitialAd(Application application, String placement, InterstitialPolicy policy,
            com.prirovik.ads.core.AdProvider adConfig, int timeoutMs, AdmobConfig settings,
            AdParser parser, int retryCount) {
        this.application = application;
        this.placement = placement;
        this.policy = policy;

        // Inflated with a null parent, so the overlay gets its MATCH_PARENT size only when
        // attachLoadingView adds it.
        this.loadingView = LayoutInflater.from(application).inflate(R.layout.loading_ad, null);
        this.adConfig = adConfig;
        this.timeoutMs = timeoutMs;
        this.settings = settings;
        this.parser = parser;
        this.retryCount = retryCount;
        progressView = (AVLoadingIndicatorView) loadingView.findViewById(R.id.loading_progress_view);

        // The no-argument Handler binds to the constructing thread's Looper, so this object must
        // be built on a thread that has one, normally the main thread.
        handler = new Handler();

        if (parser == null) {
            this.parser = AdParser.defaultParser;
        }
    }

    public void onAdFromNode(AdProvider adConfig) {

    }

    /**
     * Each callback casts the sender to AdProvider, so this object must only be registered as a
     * listener on AdProvider instances.
     */
    @Override
    public void onAdLoaded(Object sender, Ad ad) {
        notifyLoaded((AdProvider) sender, ad);
    }

    @Override
    public void onAdFailedToLoad(Object sender, Ad ad, int errorCode) {
        notifyFailed((AdProvider) sender, ad, errorCode);
    }

    @Override
    public void onAdClosed(Object sender, Ad ad) {
        notifyClosed((AdProvider) sender, ad);
    }

    @Override
    public void onAdClicked(Object sender, Ad ad) {
        notifyClicked((AdProvider) sender, ad);
    }

    @Override
    public void onAdOpened(Object sender, Ad ad) {
        notifyOpened((AdProvider) sender, ad);
    }

    @Override
    public void onConfigLoaded(Object sender) {
        onAdFromNode((AdProvider) sender);
    }

    public void setListener(AdListener<InterstitialAd> listener) {
        this.listener = listener;
    }

    /**
     * Method to show the ad.
     * Shows the ad once one is ready, loading one first if none is ready or pending.
     */
    public void show(Activity activity) {
        Logger.log("Interstitial", "display : " + placement + " : " + showing);
        // Until a config has produced a provider there is nothing to show, and both flags stay
        // unchanged.
        if (currentAd == null) {
            return;
        }

        // pendingShow stays true only when no ad is ready; for example, with nothing ready or
        // pending, loadAd starts a load and its onAdLoaded reaches notifyLoaded, which calls
        // showWhenReady.
        showing = true;
        pendingShow = true;

        if (currentAd.hasReady()) {
            pendingShow = false;
            showWhenReady(activity);
        } else if (!currentAd.hasPending()) {
            currentAd.loadAd();
        }
    }

    public void load() {
        // Starts a load only when none is running and none is ready, so repeated calls do not
        // start a second load while one is pending.
        if (currentAd == null || currentAd.hasPending() || currentAd.hasReady()) {
            return;
        }

        currentAd.loadAd();
    }

    public void onConfigReceived(JSONObject config) {
        // optJSONObject returns null when the placement key is missing or not an object, and
        // applyAdConfig treats that as disabling the placement.
        applyAdConfig(config.optJSONObject(placement));
        if (listener != null) {
            // The listener hears onConfigLoaded after the provider has been rebuilt and possibly
            // shown.
            listener.onConfigLoaded(this);
        }
    }

    /** ----------------------------- PRIVATE FUNCTIONS --------------------------------------*/

    private void applyAdConfig(JSONObject adConfig) {
        // Every path resets first: the old provider is cleared, the overlay detached and both show
        // flags dropped before anything new is built.
        if (adConfig == null) {
            // No ad will be served if it disappeared suddenly
            reset();
            adTypes.clear();
            return;
        } else {
            reset();
        }

        try {
            // Only the string "1" enables the placement; any other value falls through to the
            // reset and adTypes.clear() at the end.
            if ("1".equals(adConfig.optString("enable"))) {
                AdProvider adProvider = null;
                String type = adConfig.optString("type");
                if ("native".equals(type)) {
                    adProvider = new NetworkAdProvider(application,
                            this, timeoutMs, settings, retryCount, adTypes, parser);
                } else if ("admob".equals(type)) {
                    adProvider = new AdmobProvider(application,
                            this, this.adConfig, retryCount, adTypes, parser);
                } else {
                    // Any other type returns here with currentAd left null by the reset above.
                    return;
                }
                // currentAd is assigned before loading, so show() below and showPendingAd later
                // reach this provider.
                currentAd = adProvider;
                adProvider.loadFromJson(adConfig);

                Activity currentActivity = policy.getCurrentActivity();
                // Shows immediately only when an activity is resumed and the policy is out of
                // cooldown; show() then waits for the load if needed.
                if (currentActivity != null && policy.canShow()) {
                    show(currentActivity);
                }
                return;
            }
        } catch (Exception e) {
            // A failure while building or loading falls through to the same disable path as a
            // disabled config.
            ThrowableExtension.printStackTrace(e);
        }
        // Disable current config
        reset();
        adTypes.clear();
    }

    private void showPendingAd() {
        showing = false;
        // Shows on whichever activity the policy reports now, which may differ from the one the
        // overlay was attached to.
        currentAd.showAd(policy.getCurrentActivity());
    }

    /**
     * Works when nothing is set: a null currentAd is skipped, and detach tolerates having no
     * activity.
     */
    private void reset() {
        if (currentAd != null) {
            currentAd.clear();
            currentAd = null;
        }
        detachLoadingView();
        pendingShow = false;
        showing = false;
    }

    private void showWhenReady(final Activity activity) {
        attachLoadingView(activity);
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                // detachLoadingView removes every other callback still queued on handler, so any
                // other delayed show posted earlier is dropped as well.
                hideRunnable = null;
                detachLoadingView();
                // The show is abandoned if the activity is gone or finishing, or if the policy
                // entered cooldown during the one-second wait; each such branch clears showing.
                if (activity == null) {
                    showing = false;
                } else if (activity.isFinishing()) {
                    showing = false;
                } else if (!policy.canShow()) {
                    showing = false;
                } else {
                    showPendingAd();
                }
            }
        };
        // Keep the loading view on screen for a second before showing the ad
        handler.postDelayed(hideRunnable, 1000);
    }

    /**
     * Detach the loading view. It's removed from the current activity
     */
    protected void detachLoadingView() {
        // With no activity attached, findViewById throws on null and the exception is swallowed,
        // so the handler cleanup below still runs.
        try {
            progressView.setVisibility(View.GONE);
            ((ViewGroup) activity.findViewById(android.R.id.content)).removeView(loadingView);
        } catch (Exception e) {
            // Ignore here
        }
        // Cancels every pending callback and message on this handler, including a queued
        // hideRunnable.
        handler.removeCallbacksAndMessages(null);
        hideRunnable = null;
        activity = null;
    }

    private void attachLoadingView(Activity activity) {
        // Failures such as a missing content view are swallowed, and showWhenReady still posts its
        // delayed show.
        try {
            this.activity = activity;
            ViewGroup androidContent = (ViewGroup) this.activity
                    .findViewById(android.R.id.content);
            // Adding only when absent stops a repeated attach on the same activity from adding the
            // view twice; the spinner hidden by detach is shown again.
            if (androidContent.indexOfChild(loadingView) < 0) {
                // Moved off an earlier activity's content view, which still holds it.
                if (loadingView.getParent() != null) {
                    ((ViewGroup) loadingView.getParent()).removeView(loadingView);
                }
                androidContent.addView(loadingView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                progressView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Ignore here
        }
    }

    /**
     * --------------------------------------------------------------------------------------------
     * RELAY MESSAGES FROM AD TO THE LISTENER
     * --------------------------------------------------------------------------------------------
     **/
    public void notifyOpened(AdProvider sender, Ad ad) {
        // In these relays the sender is ignored, and the listener always sees this InterstitialAd
        // as sender.
        if (listener != null) {
            listener.onAdOpened(this, ad);
        }
    }

    public void notifyClicked(AdProvider sender, Ad ad) {
        if (listener != null) {
            listener.onAdClicked(this, ad);
        }
    }

    public void notifyClosed(AdProvider sender, Ad ad) {
        if (listener != null) {
            listener.onAdClosed(this, ad);
        }
    }

    public void notifyLoaded(AdProvider sender, Ad ad) {
        Logger.log("Interstitial", "onAdLoaded : " + ad.getId());
        if (pendingShow) {
            // Show pending interstitial first
            pendingShow = false;
            // With no resumed activity the pending show is dropped and showing is cleared.
            Activity currentActivity = policy.getCurrentActivity();
            if (currentActivity != null) {
                showWhenReady(currentActivity);
            } else {
                showing = false;
            }
        }
        // The listener hears about the load after any show has been scheduled.
        if (listener != null) {
            listener.onAdLoaded(this, ad);
        }
    }

    public void notifyFailed(AdProvider sender, Ad ad, int errorCode) {
        Logger.log("Interstitial", "onAdFailedToLoad : " + ad.getId() + " : " + errorCode);
        // A failed load ends any pending show; show() must be called again to retry.
        showing = false;
        pendingShow = false;
        if (listener != null) {
            listener.onAdFailedToLoad(this, ad, errorCode);
        }
    }
    /** --------------------------------------------------------------------------------------- */
}
