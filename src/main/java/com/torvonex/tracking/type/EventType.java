/*
 * Two event kinds that share one dispatch, which ignores which constant it is called on and
 * forwards the event to the recorder's logEvent.
 */
package com.torvonex.tracking.type;

import com.torvonex.tracking.event.Event;
import com.torvonex.tracking.upload.EventRecorder;

/**
 * How a typed event reaches a recorder: timings and plain events are both logged as they are.
 */
public enum EventType {
    TIMING,
    DEFAULT;

    public void dispatch(Event event, EventRecorder recorder) {
        recorder.logEvent(event);
    }
}
