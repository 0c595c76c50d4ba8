/*
 * Returns wall-clock milliseconds since the epoch, used as the timestamp in signed requests.
 */
package com.pelnetec.util;

public class TimeUtils {
    public static long nowMillis() {
        return System.currentTimeMillis();
    }
}
