/*
 * Indeterminate ProgressBar whose spinner is a CircularProgressDrawable. Every constructor chains
 * to the three-argument form, which reads the cpb_* styled attributes, passes them into a
 * CircularProgressDrawable.Builder and installs the built drawable as the indeterminate drawable.
 * setColor later reaches that same drawable through getCircularDrawable, so it works only while
 * the indeterminate drawable is still the one installed here.
 */
package com.mx.welvilor.view.circularprogress;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.mx.welvilor.R;
import com.mx.welvilor.utils.DensityUtils;

public class CircularProgressBar extends ProgressBar {
    
    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
   

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor preview the styled attributes are skipped and the builder's
        // defaults are used as they are.
        if (isInEditMode()) {
            setIndeterminateDrawable( new CircularProgressDrawable.Builder(context).build() );
        } else {
            Resources res = context.getResources();
            // Each fallback matches a builder default: black, 2dp stroke, speed 1, sweep 20 to 300
            // degrees.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressBar, defStyle, 0);
            int color = a.getColor(R.styleable.CircularProgressBar_cpb_color, res.getColor(android.R.color.black));
            float strokeWidth = a.getDimension(R.styleable.CircularProgressBar_cpb_stroke_width, DensityUtils.dpToPx(2.0f));
            float sweepSpeed = a.getFloat(R.styleable.CircularProgressBar_cpb_sweep_speed, 1.0f);
            float rotationSpeed = a.getFloat(R.styleable.CircularProgressBar_cpb_rotation_speed, 1.0f);
            // 0 means the cpb_colors attribute was not set, which leaves colors null below.
            int colorsId = a.getResourceId(R.styleable.CircularProgressBar_cpb_colors, 0);
            int minSweepAngle = a.getInteger(R.styleable.CircularProgressBar_cpb_min_sweep_angle, 20);
            int maxSweepAngle = a.getInteger(R.styleable.CircularProgressBar_cpb_max_sweep_angle, 300);
            // Recycled once every value has been copied into locals; the TypedArray must not be
            // read after this.
            a.recycle();
            int[] colors = null;
            if (colorsId != 0)
                colors = res.getIntArray(colorsId);

            CircularProgressDrawable.Builder builder = new CircularProgressDrawable.Builder(context)
            .setSweepSpeed(sweepSpeed)
            .setRotationSpeed(rotationSpeed)
            .setStrokeWidth(strokeWidth)
            .setMinAngle(minSweepAngle)
            .setMaxAngle(maxSweepAngle);
            // A non-empty color array takes precedence over the single cpb_color; an empty or
            // missing array falls back to it.
            if (colors != null && colors.length > 0){
                builder.setColors(colors);
            } else {
                builder.setColor(color);
            }
            setIndeterminateDrawable(builder.build());
        }
    }

    private CircularProgressDrawable getCircularDrawable(){
        Drawable drawable = getIndeterminateDrawable();
        if ( drawable != null&& drawable instanceof CircularProgressDrawable){
            return (CircularProgressDrawable) drawable;
        }
        // Thrown when another drawable, or none, has replaced the one set in the constructor, so
        // callers of setColor must not have swapped it.
        throw new RuntimeException("The drawable is not a CircularProgressDrawable");

    }

    /**
     *  设置颜色
     */
    public void setColor(int... colors){
        // Forwards straight to the drawable; calling with no arguments fails there, because
        // setColors reads index 0.
        CircularProgressDrawable drawable = getCircularDrawable();
        drawable.setColors(colors);
    }
}
