package com.ixdenor.analytics.mobile.aol;

/**
 * The library's strict-checks flag: while set, a_2.a throws on a null reference.
 */
public final class d {
    public static boolean a = false;
}
