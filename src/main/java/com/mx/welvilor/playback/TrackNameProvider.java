/*
 * Builds a comma-separated track label by appending each known format property in a fixed order,
 * then falls back to the MIME type and finally to the id when nothing else was known.
 */
package com.mx.welvilor.playback;

import android.text.TextUtils;

import com.google.android.exoplayer2.Format;

import java.util.Locale;

/**
 * Names a track for the track selection dialog from what its format tells: size, channels,
 * bitrate and language, else its type, else its id.
 */
final class TrackNameProvider {

    static String getTrackName(Format format) {
        StringBuilder name = new StringBuilder();
        if (format.width > 0 && format.height > 0) {
            append(name, format.width + "x" + format.height);
        }
        if (format.channelCount > 0) {
            // One channel gives mono, two give stereo, and any other count gives the number plus
            // ch, for example 6ch.
            append(name, format.channelCount == 1 ? "mono" : format.channelCount == 2 ? "stereo"
                    : format.channelCount + "ch");
        }
        if (format.bitrate > 0) {
            // The bitrate is in bits per second, so 2500000 prints as 2.50 Mbit/s; Locale.US keeps
            // the decimal point a dot.
            append(name, String.format(Locale.US, "%.2f Mbit/s", format.bitrate / 1000000f));
        }
        // "und" marks an undetermined language and is left out like an empty one.
        if (!TextUtils.isEmpty(format.language) && !"und".equals(format.language)) {
            append(name, format.language);
        }
        // The MIME type is used only when nothing else was appended. A 1920x1080 track at 5000000
        // with language en gives "1920x1080, 5.00 Mbit/s, en".
        if (name.length() == 0 && format.sampleMimeType != null) {
            append(name, format.sampleMimeType);
        }
        if (name.length() == 0) {
            append(name, TextUtils.isEmpty(format.id) ? "unknown" : format.id);
        }
        return name.toString();
    }

    /**
     * The separator goes only between parts, never before the first.
     */
    private static void append(StringBuilder name, String part) {
        if (name.length() > 0) {
            name.append(", ");
        }
        name.append(part);
    }
}
