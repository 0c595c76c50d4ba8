/*
 * Contract for a named event with parameters, visited by a recorder through accept.
 */
package com.torvonex.tracking.event;

import com.torvonex.tracking.upload.EventRecorder;

import java.util.Map;

public interface Event {
    String getName();

    void accept(EventRecorder recorder);

    Map<String, Object> getParams();
}
