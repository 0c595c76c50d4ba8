/*
 * Supplies extra parameters merged into every tracked event; DEFAULT returns a new empty map each
 * call, adding nothing.
 */
package com.torvonex.tracking;

import com.torvonex.tracking.event.Event;

import java.util.HashMap;
import java.util.Map;

public interface ExtraParamsProvider {

    public static final ExtraParamsProvider DEFAULT = new ExtraParamsProvider() {

        @Override
        public Map<String, Object> getExtras(Event event) {
            return new HashMap<>();
        }
    };

    Map<String, Object> getExtras(Event event);
}
