/*
 * Wraps the tracking library for the app. init stores the application and the debug flag and, only
 * when a records address is given, builds the uploader, passing that address through
 * HttpClient.serverUrl. setup starts tracking with offline tracking on and the debug flag stored
 * by init, so init must run first. createEvent names events after the enum constants, and putParam
 * skips null values.
 */
package com.mx.welvilor.tracking;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.mx.welvilor.utils.HttpClient;
import com.torvonex.tracking.ExceptionReporter;
import com.torvonex.tracking.TrackingUtil;
import com.torvonex.tracking.event.BaseEvent;
import com.torvonex.tracking.event.Event;
import com.torvonex.tracking.upload.MessageTracker;

import java.util.Map;

/**
 * The app's events and its set-up of TrackingUtil: until a records address is given, tracked
 * events wait in TrackingUtil's buffer.
 */
public class Analytics {

    private static Application application;
    private static boolean debug;

    public enum AnalyticsEvent {
        pageView,
        feedClick,
        pullDown,
        pullUp,
        pullFail,
        videoPlay,
        videoError,
        videoRetryClicked,
        shareActionClicked,
        likeActionClicked,
        videoDetailExit
    }

    public static void init(Context context, boolean debug) {
        init(context, null, debug);
    }

    public static void init(Context context, String recordsUrl, boolean debug) {
        // Stores the application context rather than the given context, so no activity is kept in
        // a static field.
        Analytics.application = (Application) context.getApplicationContext();
        Analytics.debug = debug;
        if (!TextUtils.isEmpty(recordsUrl)) {
            new TrackingUtil.Builder()
                    .addSink(new MessageTracker.Builder()
                            .setContext(application)
                            .setServerUrl(HttpClient.serverUrl(recordsUrl)))
                    .setExceptionHandler(new ExceptionReporter(application))
                    .build();
        }
    }

    public static void setup(Context context) {
        new TrackingUtil.SetupBuilder()
                .setApplication((Application) context.getApplicationContext())
                .setDebug(debug)
                .setOfflineTracking(true)
                .start();
    }

    public static Event createEvent(AnalyticsEvent event) {
        // The event name is the constant's name, such as feedClick, so renaming a constant changes
        // the name that is tracked.
        return new BaseEvent(event.name());
    }

    public static void putParam(Map<String, Object> params, String key, Object value) {
        if (value != null) {
            params.put(key, value);
        }
    }
}
