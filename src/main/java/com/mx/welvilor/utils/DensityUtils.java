/*
 * Converts dp to pixels with the system display density, and shortens large counts to K and M
 * forms.
 */
package com.mx.welvilor.utils;

import android.content.res.Resources;

import java.util.Locale;

/**
 * Screen density conversions and the short form of counts.
 */
public class DensityUtils {

    public static int dpToPx(float dp) {
        // Uses the system density rather than that of a given context; for example, 8 dp at
        // density 2.75 rounds to 22 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * 999 stays 999, 12345 becomes 12.3K and 2500000 becomes 2.5M.
     */
    public static String formatCount(int count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        if (count < 1000000) {
            // One decimal place is rounded, so 999999 prints as 1000.0K rather than switching to
            // M.
            return String.format(Locale.US, "%.1fK", count / 1000f);
        }
        return String.format(Locale.US, "%.1fM", count / 1000000f);
    }
}
