/*
 * Gives each item half the spacing on all four sides, so two neighbouring items together leave a
 * full spacing gap, and paints the whole list background in the colour before the items draw.
 */
package com.mx.welvilor.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a gap of the given spacing around each item and fills the gaps with the given colour.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final Paint paint = new Paint();

    public SpacingItemDecoration(int spacing, int color) {
        this.spacing = spacing;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Uses integer division, so a spacing of 9 gives 4 on each side and a gap of 8 between
        // items.
        int half = spacing / 2;
        outRect.set(half, half, half, half);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // onDraw runs before the children draw, so the colour shows only in the gaps and wherever
        // items are transparent.
        canvas.drawRect(0, 0, parent.getWidth(), parent.getHeight(), paint);
    }
}
