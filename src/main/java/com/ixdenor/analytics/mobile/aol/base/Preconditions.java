/*
 * Offers a null check that throws only while the global StrictChecks flag is on and otherwise does
 * nothing.
 */
package com.ixdenor.analytics.mobile.aol.base;

import com.ixdenor.analytics.mobile.aol.StrictChecks;

public final class Preconditions {
    /*
     * Throws on a null reference, but only while StrictChecks.enabled is set.
     */
    public static void checkNotNull(final Object reference) {
        // The flag is tested first, so with it false the reference is never examined.
        if (StrictChecks.enabled && (reference == null))
            throw new NullPointerException("Non-null object expected.");
    }
}
