/*
 * Declares the single call through which an event is handed over to be recorded.
 */
package com.torvonex.tracking.upload;

import com.torvonex.tracking.event.Event;

public interface EventRecorder {

    /**
     * 记录一条事件
     */
    void logEvent(Event e);

}
