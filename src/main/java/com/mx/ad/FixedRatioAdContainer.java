/*
 * Frame layout that gives its first child a height equal to the available width times aspectRatio.
 * When that child is a MediaView, plain FrameLayout measuring applies instead. In the ratio path
 * only the first child is measured.
 */
package com.mx.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.MediaView;

public class FixedRatioAdContainer extends FrameLayout {
    /**
     * Height is width multiplied by this, so the default 1.0 makes the container square.
     */
    private float aspectRatio = 1.0f;


    public FixedRatioAdContainer(Context context) {
        super(context);
    }

    public FixedRatioAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedRatioAdContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FixedRatioAdContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final boolean mediaViewMeasure = getChildCount()>0 && getChildAt(0) instanceof MediaView;
        if (mediaViewMeasure){
            super.onMeasure(widthMeasureSpec,heightMeasureSpec);
            return;
        }
        // The width spec's size is taken whatever its mode. A 360px width gives (int)(360 * 1.0) =
        // 360px height, and the cast drops any fraction.
        final int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = (int) (measuredWidth * aspectRatio);

        final int finalHeightSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
        setMeasuredDimension(measuredWidth, measuredHeight);

        if (getChildCount() > 0) {
            final View child = getChildAt(0);
            // The child gets the parent's original width spec but an EXACTLY height equal to the
            // container's.
            child.measure(widthMeasureSpec, finalHeightSpec);
        }
    }
}
