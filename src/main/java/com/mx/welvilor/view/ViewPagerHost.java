/*
 * Lets a pager page subscribe to and unsubscribe from page changes, and ask its host to move past
 * a disliked video.
 */
package com.mx.welvilor.view;

/**
 * What a page of the player's pager asks of the activity that hosts it.
 */
public interface ViewPagerHost {
    void addPageChangeListener(VerticalViewPager.PageChangeListener listener);

    void removePageChangeListener(VerticalViewPager.PageChangeListener listener);

    /** The user disliked the current video. */
    void onDislike();
}
