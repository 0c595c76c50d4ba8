/*
 * Makes ViewPager page vertically by two cooperating means. A page transformer cancels the
 * horizontal slide and moves each page by its height instead. Every touch has its coordinates
 * swapped and scaled before ViewPager's own handling sees it, so vertical drags look horizontal to
 * the pager.
 */
package com.mx.welvilor.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that pages up and down: each page is moved vertically in place of the horizontal
 * slide, and vertical touches are handed to the pager as horizontal ones.
 */
public class VerticalViewPager extends ViewPager {

    public interface PageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turns off the over-scroll glow, which would otherwise appear on the horizontal edges.
        setOverScrollMode(OVER_SCROLL_NEVER);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // position runs from -1 to 1 around the current page. The X shift cancels the
                // pager's horizontal offset, and at position 1 the Y shift of one height places
                // the page just below.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        });
    }

    private MotionEvent swapXY(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        // Scales each axis to the other's length. In a 1080 by 1920 view, a touch at (0, 480)
        // becomes (270, 0).
        event.setLocation(event.getY() / height * width, event.getX() / width * height);
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
        // Swapping twice restores the original coordinates, and this is needed because the same
        // event object then goes on to the children.
        swapXY(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Not swapped back, since the pager handles the event itself from here.
        return super.onTouchEvent(swapXY(event));
    }
}
