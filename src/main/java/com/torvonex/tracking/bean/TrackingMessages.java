/*
 * Its one public list is what the upload body's messages array is built from.
 */
package com.torvonex.tracking.bean;

import java.util.List;

/**
 * The batch of messages that one upload carries.
 */
public class TrackingMessages {
    public List<TrackingMessage> messages;
}
