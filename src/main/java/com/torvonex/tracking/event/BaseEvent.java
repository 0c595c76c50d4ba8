/*
 * Holds an event name and a mutable parameter map that getParams hands out directly, so callers
 * such as TrackingUtil add parameters by mutating it; accept sends the event to the recorder's
 * generic logEvent.
 */
package com.torvonex.tracking.event;

import com.torvonex.tracking.upload.EventRecorder;

import java.util.HashMap;
import java.util.Map;

public class BaseEvent implements Event {
    protected final String name;

    protected final Map<String, Object> params;

    public BaseEvent(String name) {
        this.name = name;
        this.params = new HashMap<String, Object>();
    }

    /**
     * Always goes to logEvent, regardless of the recorder.
     */
    public void accept(EventRecorder recorder) {
        recorder.logEvent(this);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Map<String, Object> getParams() {
        return params;
    }
}
