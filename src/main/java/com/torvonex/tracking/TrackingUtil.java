/*
 * Routes analytics events and exceptions to a configurable list of sinks through one serial
 * background queue. SetupBuilder.start configures process-wide settings: the debug flag, the
 * extra-params provider, session timing and a Tag Manager container. Builder creates the sinks and
 * publishes the shared instance. track and trackException enqueue tasks that take a common lock,
 * then either buffer the item while no instance exists or dispatch it; initialize later flushes
 * those buffers. Sink and handler failures are caught so the queue keeps running.
 */
package com.torvonex.tracking;

import android.app.Application;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.torvonex.tracking.crypto.MapFormatter;
import com.torvonex.tracking.event.Event;
import com.torvonex.tracking.upload.BaseTracker;
import com.torvonex.tracking.upload.EventRecorder;
import com.mx.welvilor.tracking.Analytics;
import com.prirovik.util.Logger;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public class TrackingUtil {
    /**
     * Single serial queue shared by all track calls, so events and exceptions are processed one at
     * a time, in submission order, on the AsyncTask pool.
     */
    public static final SerialExecutor executor = new SerialExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    /**
     * Set only by SetupBuilder.start and read through isDebug to enable verbose logging.
     */
    private static boolean debug = false;
    public static com.google.android.gms.tagmanager.ContainerHolder containerHolder;
    private static volatile TrackingUtil instance;
    /**
     * Guards the pending lists and the choice between buffering and dispatch; every queued task
     * takes it.
     */
    private static final Object lock = new Object();
    private static ExtraParamsProvider extraProvider = ExtraParamsProvider.DEFAULT;
    /**
     * Hold items that arrive before initialize; flushPending drains and clears them.
     */
    private static LinkedList<Throwable> pendingExceptions = new LinkedList<>();
    private static LinkedList<Event> pendingEvents = new LinkedList<>();

    public static class SetupBuilder {
        private Application application;
        private String appKey;
        private String containerId;
        private int containerResId;
        private ContainerListener containerCallback;
        private boolean debug;
        private ExtraParamsProvider extraProvider;
        private boolean offlineTracking;

        public SetupBuilder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public SetupBuilder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public SetupBuilder setExtraProvider(ExtraParamsProvider extraProvider) {
            this.extraProvider = extraProvider;
            return this;
        }

        public SetupBuilder setOfflineTracking(boolean value) {
            this.offlineTracking = value;
            return this;
        }

        /**
         * Applies settings in this order: debug flag, extra provider, session tracking, analytics,
         * then Tag Manager. A null extra provider keeps the current one, and containerId takes
         * precedence over containerResId.
         */
        public void start() {
            TrackingUtil.debug = debug;
            if (extraProvider != null) {
                TrackingUtil.extraProvider = extraProvider;
            }
            if (offlineTracking) {
                SessionTracker.init(application, debug);
            }
            if (!TextUtils.isEmpty(appKey)) {
                Analytics.init(application, appKey, debug);
            }
            if (!TextUtils.isEmpty(containerId)) {
                containerHolder = com.google.android.gms.tagmanager.TagManager.getInstance(application).loadContainer(containerId);
                // The callback runs synchronously, right after loadContainer returns, on the
                // caller's thread.
                if (containerCallback != null) {
                    containerCallback.onContainerReady(containerHolder);
                }
            } else if (containerResId != 0) {
                containerHolder = com.google.android.gms.tagmanager.TagManager.getInstance(application).loadContainer(containerResId);
                if (containerCallback != null) {
                    containerCallback.onContainerReady(containerHolder);
                }
            }
        }
    }

    public static class Builder {
        private List<BaseTracker.BaseBuilder> sinkConfigs;

        private ExceptionHandler exceptionHandler;

        public Builder() {
            sinkConfigs = new ArrayList<BaseTracker.BaseBuilder>(4);
        }

        public Builder addSink(BaseTracker.BaseBuilder builder) {
            sinkConfigs.add(builder);
            return this;
        }

        public Builder setExceptionHandler(ExceptionHandler exceptionHandler) {
            this.exceptionHandler = exceptionHandler;
            return this;
        }

        /**
         * Each build replaces the shared instance with newly created sinks; later track calls
         * reach only the newest set.
         */
        public TrackingUtil build() {
            return initialize(this);
        }
    }

    /**
     * Runs submitted tasks one after another on the delegate, chaining each next task from the
     * finally block of the previous one.
     */
    public static class SerialExecutor implements Executor {
        /**
         * Wrapped tasks wait here; active is the task handed to the delegate, or null when the
         * chain is idle.
         */
        final ArrayDeque<Runnable> queue = new ArrayDeque<Runnable>();
        private Executor delegate;
        Runnable active;

        public SerialExecutor(Executor delegate) {
            this.delegate = delegate;
        }

        public synchronized void execute(final Runnable runnable) {
            queue.offer(new Runnable() {
                public void run() {
                    try {
                        if (TrackingUtil.isDebug()) {
                            Logger.debug("TK", "threadId: " + Thread.currentThread().getId());
                        }
                        runnable.run();
                    } catch (Exception e) {
                        // A failing task is reported through trackException, which queues a new
                        // task behind the current ones instead of stopping the chain.
                        trackException(e);
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // Starts the chain only when idle; otherwise the running task's finally block picks
            // this one up.
            if (active == null) {
                scheduleNext();
            }
        }

        private synchronized void scheduleNext() {
            if ((active = queue.poll()) != null) {
                try {
                    delegate.execute(active);
                } catch (RejectedExecutionException e) {
                    // On rejection the task goes back to the head and active is cleared, so the
                    // next execute call retries it before later tasks.
                    queue.addFirst(active);
                    active = null;
                }
            }
        }
    }

    private List<EventRecorder> sinks;

    private ExceptionHandler exceptionHandler;

    private TrackingUtil(Builder builder) {
        this.exceptionHandler = builder.exceptionHandler;
        // Without a handler, exceptions are only printed as stack traces.
        if (exceptionHandler == null) {
            exceptionHandler = new ExceptionHandler() {
                @Override
                public void handleException(Throwable throwable, boolean debug) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(throwable);
                }
            };
        }
        this.sinks = new ArrayList<EventRecorder>(builder.sinkConfigs.size());
        for (BaseTracker.BaseBuilder baseBuilder : builder.sinkConfigs) {
            // Sinks are created in the order they were added, which is also the order dispatch
            // delivers to them.
            sinks.add(BaseTracker.create(baseBuilder));
        }
    }

    private synchronized static TrackingUtil initialize(Builder builder) {
        // The instance is published before flushPending queues its task, so tasks already queued
        // dispatch directly and may reach sinks ahead of older buffered events.
        instance = new TrackingUtil(builder);
        instance.flushPending();
        return instance;
    }

    private synchronized static TrackingUtil getInstance() {
        return instance;
    }

    private void flushPending() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // Exceptions are flushed before events, whatever order they were buffered in.
                    for (Throwable throwable : pendingExceptions) {
                        reportException(throwable);
                    }
                    pendingExceptions.clear();

                    for (Event event : pendingEvents) {
                        dispatch(event);
                    }
                    pendingEvents.clear();
                }
            }
        });
    }

    public static void trackWithParam(final Event event, final String key, final Object value) {
        // A null key or value is skipped, but the event is still tracked.
        if (key != null && value != null) {
            event.getParams().put(key, value);
        }

        track(event);
    }

    public static void track(final Event event) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // Extras are merged on the executor thread before buffering, so pending events
                    // carry them too; extras overwrite event params with the same keys.
                    event.getParams().putAll(extraProvider.getExtras(event));

                    TrackingUtil trackingUtil = getInstance();
                    if (trackingUtil == null) {
                        Logger.warn("TK", "TrackingUtil hasn't been initialized. Add event to pending list. "
                                + event.getName());
                        pendingEvents.add(event);
                    } else {
                        trackingUtil.dispatch(event);
                    }
                }
            }
        });
    }

    public static void trackException(final Throwable throwable) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    TrackingUtil trackingUtil = getInstance();
                    if (trackingUtil == null) {
                        Logger.warn("TK", "TrackingUtil hasn't been initialized. Add exception to pending list.");
                        pendingExceptions.add(throwable);
                    } else {
                        trackingUtil.reportException(throwable);
                    }
                }
            }
        });
    }

    public static boolean isDebug() {
        return debug;
    }

    private void reportException(Throwable throwable) {
        try {
            // Handler failures are printed and swallowed, so a faulty handler cannot break the
            // serial chain.
            exceptionHandler.handleException(throwable, isDebug());
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    private void dispatch(Event event) {
        if (isDebug()) {
            logEvent(event);
        }

        for (EventRecorder sink : sinks) {
            try {
                // Each sink is isolated: an exception from one is reported as a new tracked
                // exception, and the remaining sinks still receive the event.
                event.accept(sink);
            } catch (Exception e) {
                trackException(e);
            }
        }
    }

    private void logEvent(Event event) {
        String message = event.getName() + " : " + MapFormatter.format(event.getParams());
        Logger.debug("TK", message);
    }
}
