/*
 * TextView that applies a font loaded once from the app's assets and shared by all instances. It
 * adds top padding and wider line spacing scaled to the text size, and offers shadow helpers whose
 * vertical offset is a fraction of the text size.
 */
package com.mx.welvilor.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 应用特殊字体的TextView
 */
public class TypefaceTextView extends AppCompatTextView {
    /**
     * Cache shared by all instances. It stays null if loading failed, so the next call tries
     * again.
     */
    private static Typeface typeface = null;

    protected int shadowColor;

    public TypefaceTextView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        Typeface typeface = loadTypeface(context);

        if (typeface != null) {
            setTypeface(typeface);
        }

        // Top padding is a quarter of the text size; e.g. 40 px text gets 10 px. It is computed
        // once here and is not updated if the size changes later.
        setPadding(0, (int) getTextSize()/4, 0, 0);
        setLineSpacing(0, 1.25f);
    }

    public void setShadowColor(int color) {
        shadowColor = color;
        setShadowColorImpl(color);
    }

    public void setDyFactor(int factor) {
        setShadowLayer(1, 0, getTextSize() / factor, shadowColor);
    }

    protected void setShadowColorImpl(int color) {
        setShadowLayer(1.0f, 0, getTextSize() / 10, color);
    }

    public static Typeface loadTypeface(Context context) {
        if (typeface == null) {
            AssetManager assetManager = context.getAssets();
            try {
                typeface = Typeface.createFromAsset(assetManager, "Lobster-Regular.ttf");
            } catch (Exception e) {
            }
        }
        return typeface;
    }

}
