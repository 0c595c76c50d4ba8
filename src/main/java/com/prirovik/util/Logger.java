/*
 * Forwards messages to Android's log at info, debug or warn level. The format overloads build the
 * text with String.format, and the format-only info call always uses the fixed tag.
 */
package com.prirovik.util;

import android.util.Log;

/**
 * The library's log: a tag and a message, or a format with its arguments.
 */
public class Logger {

    private static final String TAG = "Prirovik";

    public static void log(String tag, String message) {
        // String.valueOf turns a null message into the text "null".
        Log.i(tag, String.valueOf(message));
    }

    public static void log(String format, Object[] args) {
        Log.i(TAG, String.format(format, args));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String format, Object[] args) {
        Log.d(tag, String.format(format, args));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
