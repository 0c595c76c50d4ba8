/*
 * Draws the ic_up bitmap bobbing up and down on a 2 second loop. The view is 40% taller than the
 * bitmap, and onDraw shifts the bitmap's top within that extra room, then invalidates to draw the
 * next frame.
 */
package com.mx.welvilor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.mx.welvilor.R;

/**
 * 上下浮动的箭头图标
 */
public class UpAndDownView extends View {

    private Bitmap arrowBitmap;
    private Paint paint;
    private Rect drawRect;
    private long startTime;
    private int viewWidth;
    private int slideRange;

    public UpAndDownView(Context context) {
        super(context);
        arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_up);
        startTime = 0;
        drawRect = new Rect();
        paint = new Paint();
    }

    public UpAndDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpAndDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_up);
        startTime = 0;
        drawRect = new Rect();
        paint = new Paint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs; e.g. a bitmap 50 px tall gives a view 70 px tall.
        setMeasuredDimension(arrowBitmap.getWidth(), arrowBitmap.getHeight() * 140 / 100);
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        if (w > 0 && h > 0) {
            viewWidth = w;
            // Back to the bitmap height: 70 * 100 / 140 = 50, which leaves 20 px, or 40%, of
            // travel room.
            slideRange = h * 100 / 140;
            drawRect.left = 0;
            drawRect.right = w;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {

        // position within the 2 second animation cycle
        long curTime = 0;
        // The first frame only records the start time and draws at phase 0.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        } else {
            curTime = (System.currentTimeMillis() - startTime) % 2000l;
        }

        // With slideRange 50 the step is 10 px. The top falls from 10 to 0 over 0-500 ms, rises
        // from 0 to 20 over 500-1500 ms, then falls from 20 to 10 by 2000 ms, which matches the
        // start of the next cycle.
        if (curTime < 500l) {
            drawRect.top = (int) (500l - curTime) * (slideRange * 20 / 100) / 500;
        } else if (curTime < 1500l) {
            drawRect.top = (int) (curTime - 500l) * ((slideRange * 2 * 20 / 100)) / 1000;
        } else {
            drawRect.top = (slideRange * 20 / 100) + (int) (2000l - curTime) * ((slideRange * 20 / 100)) / 500;
        }

        drawRect.bottom = drawRect.top + slideRange;
        canvas.drawBitmap(arrowBitmap, null, drawRect, paint);
        // Requests the next frame right away, so the animation runs for as long as the view is
        // drawn.
        invalidate();
    }
}
