package com.ixdenor.analytics.mobile.aol.base.a;

import com.ixdenor.analytics.mobile.aol.d;

public final class a_2 {
    /*
     * Throws on a null reference, but only while d.a is set.
     */
    public static void a(final Object reference) {
        // The flag is tested first, so with it false the reference is never examined.
        if (d.a && (reference == null))
            throw new NullPointerException("Non-null object expected.");
    }
}
