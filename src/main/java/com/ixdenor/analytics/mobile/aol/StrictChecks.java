/*
 * Holds one global static flag that switches the null checks in Preconditions on and off.
 */
package com.ixdenor.analytics.mobile.aol;

/**
 * The library's strict-checks flag: while set, Preconditions.checkNotNull throws on a null
 * reference.
 */
public final class StrictChecks {
    public static boolean enabled = false;
}
