/*
 * ImageView whose height is derived from its width: from the ratio given by setLoadingInfo if both
 * parts are positive, otherwise from the bitmap's own size, otherwise a square. Sources wider than
 * tall are shown as a centre-cropped square, others are stretched with FIT_XY to their exact
 * proportional height. After setAnimColor it also paints a colour over itself: solid until a
 * bitmap is set, then fading out over 500 ms. setLoadingInfo is meant to run before each new
 * bitmap, since it resets the crop flag that setImageBitmap and measuring use.
 */
package com.mx.welvilor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mx.welvilor.data.Feed;

public class RatioImageView extends AppCompatImageView {

    private int ratioWidth, ratioHeight;
    private boolean centerCrop;
    private boolean hasLoadingInfo;

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        // Width comes from the spec whatever its mode, and the height spec is ignored.
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight;

        // A ratio set by setLoadingInfo wins over the drawable's size.
        if (ratioWidth > 0 && ratioHeight > 0) {
            if (ratioHeight >= ratioWidth) {
                // Integer maths with the product first: a 3:4 ratio at width 600 gives 4 * 600 / 3
                // = 800. An equal ratio lands here too and gives a square.
                measuredHeight = ratioHeight * measuredWidth / ratioWidth;
            } else {
                // 高比宽短，缩放后上下有空白
                measuredHeight = measuredWidth;
                centerCrop = true;
                // A bitmap set before this measure took the scale type without the crop.
                setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        } else if (d instanceof BitmapDrawable) {
            // Only a BitmapDrawable is measured by its intrinsic size; any other drawable falls
            // through to the square case.
            int srcHeight = d.getIntrinsicHeight();
            int srcWidth = d.getIntrinsicWidth();
            if (hasLoadingInfo) {
                if (srcHeight < srcWidth) {
                    // 高比宽短，缩放后上下有空白
                    measuredHeight = measuredWidth;
                    centerCrop = true;
                    setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    measuredHeight = srcHeight * measuredWidth / srcWidth;
                }
            } else {
                // Without loading info a wide bitmap is not capped, so the view keeps the bitmap's
                // proportions.
                measuredHeight = srcHeight * measuredWidth / srcWidth;
            }
        } else {
            // With no ratio and no bitmap the view stays square.
            measuredHeight = measuredWidth;
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setLoadingInfo(Feed feed) {
        // Resets the crop decision for the new item; onMeasure sets it again if the new ratio is
        // wider than tall.
        centerCrop = false;
        setScaleType(ImageView.ScaleType.FIT_XY);
        ratioWidth = feed.getRatioW();
        ratioHeight = feed.getRatioH();
        hasLoadingInfo = true;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // centerCrop is decided during measuring; a measure that sets it later also switches the
        // scale type to center crop.
        if (centerCrop) {
            // The crop flag from the last measure picks the scale type for the incoming bitmap.
            setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            setScaleType(ImageView.ScaleType.FIT_XY);
        }
        if (animEnabled) {
            flashing = true;
            // Each new bitmap flashes from the start; a finished flash keeps its start time.
            flashStartTime = 0;
        }
        super.setImageBitmap(bm);
    }


    /**
     * Used both as the background colour and as the overlay colour drawn in onDraw.
     */
    private int flashColor;
    /**
     * Set by the first bitmap after setAnimColor and never cleared, so from then on onDraw takes
     * the fading branch.
     */
    private boolean flashing;
    /**
     * Zero means the fade starts on the next draw.
     */
    private long flashStartTime;
    private boolean animEnabled;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (flashing) {
            if (flashStartTime == 0) {
                flashStartTime = System.currentTimeMillis();
            }
            // remaining fade time in ms, used as the overlay's strength
            int alpha = (int) (500 - System.currentTimeMillis() + flashStartTime);
            // Negative remaining time is clamped to 0, which makes the overlay fully transparent.
            canvas.drawColor(fadeColor(alpha < 0 ? 0 : alpha));
            // Keeps redrawing until 500 ms have passed since the first flashing draw.
            if (alpha > 0) {
                invalidate();
            }
        } else {
            // Before any bitmap is set with the animation enabled, the colour is painted over the
            // whole view.
            canvas.drawColor(flashColor);
        }
    }

    /**
     * Scales each of the alpha, red, green and blue channels by alpha / 500, fading the colour
     * toward transparent; a channel of 255 at alpha 250 becomes 255 * 250 / 500 = 127.
     */
    private int fadeColor(int alpha) {
        return ((((flashColor >> 24) & 0xFF) * alpha / 500) << 24) |
                ((((flashColor >> 16) & 0xFF) * alpha / 500) << 16) |
                ((((flashColor >> 8) & 0xFF) * alpha / 500) << 8) |
                (((flashColor) & 0xFF) * alpha / 500);
    }

    public void setAnimColor(int flashColor) {
        // Enables the flash for the next bitmap; the background colour also shows where the image
        // does not cover the view.
        animEnabled = true;
        this.flashColor = flashColor;
        setBackgroundColor(flashColor);
    }
}
