/*
 * Measures how long the app stays in the foreground, and how long it stays offline while in the
 * foreground, and reports each span as a timing event through TrackingUtil. Activity lifecycle
 * callbacks keep a set of resumed activities to detect entering and leaving the foreground. A
 * connectivity broadcast receiver tracks network transitions, and both feed the shared flags
 * counting, networkConnected and inForeground. An offline span opens when the app comes to the
 * foreground while offline, or loses network while in the foreground. It closes when the network
 * returns in the foreground, or when the last activity pauses while offline.
 */
package com.torvonex.tracking;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;

import com.torvonex.tracking.event.Event;
import com.torvonex.tracking.event.TypedEvent;
import com.torvonex.tracking.type.EventType;
import com.prirovik.util.Logger;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SessionTracker {
    public static String TAG = "OfflineTracker";

    /**
     * Replaced on each init call; each new tracker registers its own receiver and lifecycle
     * callbacks.
     */
    private static SessionTracker instance;

    static void init(Application application, boolean debug) {
        instance = new SessionTracker(application, debug);
    }

    private Context context;
    /**
     * True while an offline span is open; a second open, or a close without an open, is reported
     * as a counting status error, but the span still proceeds.
     */
    private boolean counting;
    private boolean networkConnected;
    private boolean inForeground;
    private BroadcastReceiver networkReceiver;
    private Set<Activity> resumedActivities;
    /**
     * Both start times come from elapsedRealtime, so they keep counting through deep sleep and
     * ignore wall-clock changes.
     */
    private long offlineStartTime;
    private long presentStartTime;
    private boolean debug;

    private SessionTracker(Application application, boolean debug) {
        this.context = application;
        this.debug = debug;
        this.resumedActivities = new HashSet<>();
        // Registered before the lifecycle callbacks, so networkConnected already holds the current
        // state when the first activity resumes.
        registerNetworkReceiver();

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumedActivities.add(activity);
                // Only the transition from zero to one resumed activity starts a present span.
                if (resumedActivities.size() == 1) {
                    inForeground = true;
                    onFirstActivityResumed();
                }

            }

            @Override
            public void onActivityPaused(Activity activity) {
                resumedActivities.remove(activity);
                // Reaching zero ends the present span and reports it under the paused activity's
                // class name.
                if (resumedActivities.size() == 0) {
                    inForeground = false;
                    onLastActivityPaused(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    private void onFirstActivityResumed() {
        if (!networkConnected) {
            if (counting) {
                TrackingUtil.trackException(new RuntimeException(TAG + " counting status error"));
            }
            // When the app comes to the foreground without network, the offline span starts at the
            // same instant as the present span.
            counting = true;
            offlineStartTime = SystemClock.elapsedRealtime();
        }
        presentStartTime = SystemClock.elapsedRealtime();
    }

    private void onLastActivityPaused(Activity activity) {
        if (!networkConnected) {
            // Closes the open offline span before reporting the present span, since leaving the
            // foreground while offline ends offline timing too.
            reportOfflineTime();
        }
        reportPresentTime(activity);
    }

    private void onNetworkConnected() {
        if (inForeground) {
            reportOfflineTime();
        }
    }

    private void onNetworkDisconnected() {
        // Disconnects while in the background are not timed; the span opens on the next first
        // resume instead.
        if (inForeground) {
            if (counting) {
                TrackingUtil.trackException(new RuntimeException(TAG + " counting status error"));
            }
            counting = true;
            offlineStartTime = SystemClock.elapsedRealtime();
        }
    }

    private void reportOfflineTime() {
        if (!counting) {
            TrackingUtil.trackException(new RuntimeException(TAG + " counting status error"));
        }
        counting = false;
        // Integer division truncates to whole seconds, e.g. 90,500 ms elapsed gives 90; the upper
        // bound 12*60*60 is 43,200 seconds, and values outside 0 to 43,200 become exceptions
        // instead of events.
        long time = (SystemClock.elapsedRealtime() - offlineStartTime) / 1000;
        if (time < 0 || time > 12 * 60 * 60) {
            TrackingUtil.trackException(new RuntimeException(TAG + " offline time exception." + time));
        } else {
            Event event = new TypedEvent("Offline_Time", EventType.TIMING);
            TrackingUtil.trackWithParam(event, "value", time);
        }
    }

    private void reportPresentTime(Activity activity) {
        // getSimpleName drops the package, so activity classes with the same simple name share one
        // screen value.
        String screen = activity.getClass().getSimpleName();
        long time = (SystemClock.elapsedRealtime() - presentStartTime) / 1000;
        if (time < 0 || time > 12 * 60 * 60) {
            TrackingUtil.trackException(new RuntimeException(TAG + " present time exception." + time));
        } else {
            Event event = new TypedEvent("Z_Present_Time", EventType.TIMING);
            Map<String, Object> params = event.getParams();
            params.put("value", time);
            params.put("screen", screen);
            TrackingUtil.track(event);
        }
    }

    private void registerNetworkReceiver() {
        // The null check keeps one receiver per tracker instance.
        if (this.networkReceiver == null) {
            // Captures the initial state before registering, so the first broadcast only acts if
            // the state differs.
            networkConnected = isNetworkConnected();
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    boolean flag = isNetworkConnected();
                    // Broadcasts that repeat the known state are ignored, so only real transitions
                    // open or close spans.
                    if (flag != networkConnected) {
                        if (debug) {
                            Logger.debug(TAG, "network status changed. connected is " + flag);
                        }
                        networkConnected = flag;
                        if (networkConnected) {
                            onNetworkConnected();
                        } else {
                            onNetworkDisconnected();
                        }
                    }
                }
            };
            // The receiver ignores intent extras and re-queries isNetworkConnected, comparing the
            // result against the stored flag.
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(networkReceiver, filter);
        }
    }

    private boolean isNetworkConnected() {
        boolean flag = false;
        // Any Throwable from the lookup yields false, so errors count as offline.
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.isConnected()) {
                flag = true;
            }
        } catch (Throwable t) {
            // ignore
        }
        return flag;
    }
}
