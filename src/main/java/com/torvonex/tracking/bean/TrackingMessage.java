/*
 * Models a tracked event. The constructor gives it a random UUID as logId, the current time in
 * milliseconds as clientTime, and an empty parameter map, while checkCorrectness validates a
 * message read back from storage.
 */
package com.torvonex.tracking.bean;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One tracked event as it is stored and uploaded. tmpId orders the messages of one store.
 */
public class TrackingMessage {
    public int tmpId;
    public String event;
    public String logId;
    public String clientTime;
    public Map<String, Object> params;

    public TrackingMessage(String event) {
        this.event = event;
        this.logId = UUID.randomUUID().toString();
        this.clientTime = String.valueOf(System.currentTimeMillis());
        this.params = new HashMap<>();
    }

    /**
     * A message read back from storage is usable only with its event, ids and time.
     */
    public TrackingMessage checkCorrectness() {
        // Returns null to reject the message, so callers must drop a null result.
        if (event == null || logId == null || clientTime == null) {
            return null;
        }
        // A missing map is replaced with an empty one, so callers can add parameters without
        // checking for null.
        if (params == null) {
            params = new HashMap<>();
        }
        return this;
    }
}
