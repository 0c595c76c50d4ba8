/*
 * Abstract recorder base that holds a transformer, an extras provider and an optional filter, and
 * gives subclasses shouldTrack and buildParams to use when they record an event.
 */
package com.torvonex.tracking.upload;

import com.torvonex.tracking.EventTransformer;
import com.torvonex.tracking.ExtraParamsProvider;
import com.torvonex.tracking.MessageFilter;
import com.torvonex.tracking.event.Event;

import java.util.Map;

/**
 * A sink for TrackingUtil: it filters the events and builds the params that it records.
 */
public abstract class BaseTracker implements EventRecorder {

    private final EventTransformer policy;
    private final ExtraParamsProvider serializer;
    private final MessageFilter filter;

    protected BaseTracker(EventTransformer policy, ExtraParamsProvider serializer, MessageFilter filter) {
        this.policy = policy;
        this.serializer = serializer;
        this.filter = filter;
    }

    /**
     * Construction goes through the builder's own createTracker, so each builder subclass picks
     * the concrete tracker.
     */
    public static EventRecorder create(BaseBuilder builder) {
        return builder.createTracker();
    }

    protected boolean shouldTrack(Event event) {
        // A null filter lets every event through.
        return filter == null || filter.accept(event);
    }

    protected Map<String, Object> buildParams(Event event) {
        // The transformer's map is changed in place, so it must be mutable; extras are added after
        // it and win on equal keys.
        Map<String, Object> params = policy.transform(event, event.getParams());
        params.putAll(serializer.getExtras(event));
        return params;
    }

    public abstract static class BaseBuilder {
        protected MessageFilter options;

        protected abstract BaseTracker createTracker();
    }
}
