/*
 * Predicate on an Event; implementations decide whether to accept it.
 */
package com.torvonex.tracking;

import com.torvonex.tracking.event.Event;

public interface MessageFilter {

    boolean accept(Event event);
}
