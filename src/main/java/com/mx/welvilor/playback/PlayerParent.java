/*
 * Declares a plain FrameLayout subclass with only the attribute-set constructor, so it can be
 * inflated from XML layouts.
 */
package com.mx.welvilor.playback;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame that holds a page's player view.
 */
public class PlayerParent extends FrameLayout {

    public PlayerParent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
