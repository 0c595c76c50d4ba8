/*
 * Contract for handling a throwable, with a flag selecting debug-mode handling.
 */
package com.torvonex.tracking;

public interface ExceptionHandler {

    void handleException(Throwable throwable, boolean inDebug);
}
