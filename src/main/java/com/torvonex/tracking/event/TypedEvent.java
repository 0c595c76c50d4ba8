/*
 * Event tagged with an EventType that decides which recorder method receives it; with a null type
 * it falls back to the generic logEvent path.
 */
package com.torvonex.tracking.event;

import com.torvonex.tracking.type.EventType;
import com.torvonex.tracking.upload.EventRecorder;

public class TypedEvent extends BaseEvent {

    private final EventType type;

    public TypedEvent(String name, EventType type) {
        super(name);
        this.type = type;
    }

    @Override
    public void accept(EventRecorder recorder) {
        if (type != null) {
            type.dispatch(this, recorder);
        } else {
            super.accept(recorder);
        }
    }
}
