/*
 * Subclasses GestureDetector so callers pass the app's own listener interface, which adds nothing
 * to OnGestureListener.
 */
package com.mx.welvilor.view;

import android.content.Context;
import android.view.GestureDetector;

/**
 * Turns the touches of a view into taps, long presses, scrolls and flings for its listener.
 */
public class GestureHandler extends GestureDetector {

    public interface GestureListener extends GestureDetector.OnGestureListener {
    }

    public GestureHandler(Context context, GestureListener listener) {
        super(context, listener);
    }
}
