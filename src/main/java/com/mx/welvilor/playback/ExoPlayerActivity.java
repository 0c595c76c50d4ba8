/*
 * Runs the vertical video pager. onCreate counts the visit, takes the loader's feed list, may
 * insert an ad placeholder after the starting video, and builds an adapter that turns each list
 * entry into a video or ad fragment. Pages call back through the ViewPagerHost methods to follow
 * page changes or to skip ahead. finish() maps the open page back to its index in the loader's
 * list, so the inserted ad never shifts the index the caller receives.
 */
package com.mx.welvilor.playback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.Menu;

import com.mx.welvilor.R;
import com.mx.welvilor.ad.AdItem;
import com.mx.welvilor.ad.PlaybackAdFragment;
import com.mx.welvilor.base.BaseActivity;
import com.mx.welvilor.data.Feed;
import com.mx.welvilor.data.FeedLoader;
import com.mx.welvilor.utils.PrefsHelper;
import com.mx.welvilor.view.VerticalViewPager;
import com.mx.welvilor.view.ViewPagerHost;
import com.prirovik.ads.AdManager;
import com.prirovik.ads.nativead.NativeAdPanel;

import java.util.List;

/**
 * The player: one page a video of the feed, paged up and down from the one tapped. An ad page
 * follows it when the playback ad is ready. It returns the feed index of the page left open as
 * the extra "index".
 */
public class ExoPlayerActivity extends BaseActivity implements ViewPagerHost {

    private VerticalViewPager viewPager;
    private List<Feed> items;
    /**
     * Also serves as the result when the open page cannot be mapped back to a feed, such as the ad
     * page.
     */
    private int startIndex;

    /**
     * Started for a result, so the caller receives the final index under its requestCode.
     */
    public static void start(Activity activity, int index, int requestCode) {
        Intent intent = new Intent(activity, ExoPlayerActivity.class);
        intent.putExtra("index", index);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_exo_player;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The slide hint reads how often the player has been shown.
        PrefsHelper.putInt(this, "player_page_show_times", PrefsHelper.getInt(this, "player_page_show_times", 0) + 1);

        startIndex = getIntent().getIntExtra("index", 0);
        // items is the list the adapter reads, and the ad entry is inserted into it below.
        items = FeedLoader.getInstance(this).copyItems();
        NativeAdPanel adPanel = AdManager.getInstance() == null ? null
                : AdManager.getInstance().getNativeAd("playbackNative");
        if (adPanel != null && adPanel.getReady() != null) {
            // Inserting after the start keeps startIndex on the tapped video, and Math.min keeps
            // the position within add's allowed range. For example, with 5 items and startIndex 4
            // the ad goes to position 5, the end; with startIndex 2 it goes to position 3.
            items.add(Math.min(startIndex + 1, items.size()), new AdItem());
        }

        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Feed feed = items.get(position);
                if (feed instanceof AdItem) {
                    return new PlaybackAdFragment();
                }
                // position is the pager position, which is one higher than the feed index for
                // videos after an inserted ad.
                return VideoDetailFragment.newInstance(feed, position, ExoPlayerActivity.this);
            }

            @Override
            public int getCount() {
                return items.size();
            }
        });
        viewPager.setCurrentItem(startIndex);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.player, menu);
        return true;
    }

    @Override
    public void addPageChangeListener(VerticalViewPager.PageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    @Override
    public void removePageChangeListener(VerticalViewPager.PageChangeListener listener) {
        viewPager.removeOnPageChangeListener(listener);
    }

    @Override
    public void onDislike() {
        // Moves to the next page with a smooth scroll; on the last page the pager stays where it
        // is.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
    }

    @Override
    public void finish() {
        // When viewPager is null, position -1 makes the check below fail before items is read.
        int position = viewPager == null ? -1 : viewPager.getCurrentItem();
        // An AdItem is not in the loader, so its indexOf is taken as -1 and the result falls back
        // to startIndex.
        int index = position >= 0 && position < items.size()
                ? FeedLoader.getInstance(this).indexOf(items.get(position)) : -1;
        // The result is always RESULT_OK, and the caller reads the feed index from the extra.
        setResult(RESULT_OK, new Intent().putExtra("index", index >= 0 ? index : startIndex));
        super.finish();
    }
}
