/*
 * Queue of TrackingMessage items supporting enqueue, reading all messages, and removing one.
 */
package com.torvonex.tracking;

import com.torvonex.tracking.bean.TrackingMessage;

import java.util.List;

public interface TrackingMessageStore {
    void enqueue(TrackingMessage message);

    List<TrackingMessage> getMessages();

    void remove(TrackingMessage message);
}
