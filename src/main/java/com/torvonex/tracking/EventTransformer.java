/*
 * Maps an event and its parameter map to a new parameter map; IDENTITY returns a shallow HashMap
 * copy, so values stay shared.
 */
package com.torvonex.tracking;

import com.torvonex.tracking.event.Event;

import java.util.HashMap;
import java.util.Map;

public interface EventTransformer {

    /**
     * Returns an unchanged copy of the input map.
     */
    EventTransformer IDENTITY = new EventTransformer() {

        @Override
        public Map<String, Object> transform(Event event, Map<String, Object> input) {
            return new HashMap<>(input);
        }
    };

    Map<String, Object> transform(Event event, Map<String, Object> input);
}
