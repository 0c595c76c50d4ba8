/*
 * Home screen that shows the feed loader's items in a two-column staggered grid, followed by one
 * footer item. Requests start on create, on pull-to-refresh, on reload and when scrolling nears
 * the end. The loader answers through onLoaded and onError: applyDiff rebuilds the adapter list,
 * and showState turns a ResultCode into the reload screen, a brief error text or a footer state.
 * Tapping an item opens the player with request code 100, and onActivityResult scrolls back and
 * resumes any interrupted refresh or page load.
 */
package com.mx.welvilor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mx.welvilor.R;
import com.mx.welvilor.IntArrays;
import com.mx.welvilor.base.DataList;
import com.mx.welvilor.data.Feed;
import com.mx.welvilor.data.FeedLoader;
import com.mx.welvilor.data.ResultCode;
import com.mx.welvilor.tracking.Analytics;
import com.mx.welvilor.playback.ExoPlayerActivity;
import com.mx.welvilor.utils.DensityUtils;
import com.mx.welvilor.utils.NetworkUtils;
import com.mx.welvilor.utils.StatusBarUtils;
import com.mx.welvilor.view.HomeFooterAdapter;
import com.mx.welvilor.view.HomeItemAdapter;
import com.mx.welvilor.view.ReloadLayout;
import com.mx.welvilor.view.SpacingItemDecoration;
import com.torvonex.tracking.TrackingUtil;
import com.torvonex.tracking.event.Event;
import com.prirovik.ads.AdManager;
import com.prirovik.ads.core.Ad;
import com.prirovik.ads.core.AdListener;
import com.prirovik.ads.core.group.NativeAdList;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.drakeet.multitype.MultiTypeAdapter;

public class MainActivity extends AppCompatActivity
    implements SwipeRefreshLayout.OnRefreshListener, DataList.DataListener, ReloadLayout.ReloadListener,
        HomeItemAdapter.OnItemClickListener {

    private static final int MSG_LOAD_MORE = 1;
    private static final int MSG_UI_STATE = 2;
    private static final int MSG_LOAD_ERROR = 3;
    private static final int MSG_HIDE_LOAD_ERROR = 4;

    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefresh;
    private ReloadLayout reloadLayout;
    private FeedLoader feedManager;
    /**
     * Position of the item last opened; onActivityResult replaces it with the player's index extra
     * and scrolls to it.
     */
    private int currentIndex;
    private MultiTypeAdapter adapter;
    private HomeItemAdapter feedItemBinder;
    /**
     * True from a pull-to-refresh until onLoaded, onError or showState stops the spinner and
     * clears it.
     */
    private boolean refreshing;
    private boolean pendingPlayback;
    private HomeFooterAdapter loadMoreHelper;
    /**
     * True from loadMore until a showState call runs while swipeRefresh is shown; only then is the
     * result code passed to the footer.
     */
    private boolean loadingMore;
    /**
     * The same instance is appended to every list applyDiff builds, so DiffCallback matches old
     * and new footers by identity.
     */
    private HomeFooterAdapter.FooterData footerItem = new HomeFooterAdapter.FooterData();
    /**
     * Set by each online requestFeed; the next applyDiff recomputes loadMoreThreshold, posts one
     * MSG_LOAD_MORE and clears it.
     */
    private boolean diffPending;
    private TextView loadErrorText;
    private boolean errorShown;
    /**
     * Set when a non-refresh request finds no network; the next non-OK showState then shows the
     * reload screen once and clears it.
     */
    private boolean retryPending;
    /**
     * Filled by onAdClicked of the Home ad list; onDestroy resets every entry and clears the set.
     */
    private Set<Ad> loadedAds = new HashSet<>();
    private RecyclerView.OnScrollListener scrollListener;

    private MainHandler handler = new MainHandler(this);
    /**
     * Items from the end at which checkLoadMore fires; starts at 4 and applyDiff recomputes it
     * after each online request.
     */
    int loadMoreThreshold = 4;

    public static final void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // From API 19 the container is padded by the status bar height so content starts below it.
        // API 21–22 get a black status bar; the other levels get fullscreen layout with the light
        // status bar flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            findViewById(R.id.layout_container).setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                getWindow().setStatusBarColor(getResources().getColor(android.R.color.black));
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        swipeRefresh.setOnRefreshListener(this);

        feedManager = FeedLoader.getInstance(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE stops the layout manager from moving items between the two spans to
        // close gaps.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MultiTypeAdapter();
        feedItemBinder = new HomeItemAdapter();
        loadMoreHelper = new HomeFooterAdapter();
        adapter.register(Feed.class, feedItemBinder);
        adapter.register(HomeFooterAdapter.FooterData.class, loadMoreHelper);
        recyclerView.setAdapter(adapter);

        feedItemBinder.setListener(this);

        int spacing = DensityUtils.dpToPx(2.0F);
        SpacingItemDecoration decoration = new SpacingItemDecoration(spacing, getResources().getColor(android.R.color.white));
        recyclerView.addItemDecoration(decoration);

        // Both callbacks run the same end-of-list check: once scrolling stops, and on the
        // zero-movement onScrolled that RecyclerView sends after a layout pass.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkLoadMore(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy == 0) {
                    checkLoadMore(false);
                }
            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        reloadLayout = (ReloadLayout) findViewById(R.id.reload_layout);
        reloadLayout.setReloadCallback(this);

        // Registered before the first requestFeed so its onLoaded or onError reach this activity;
        // onDestroy removes it.
        feedManager.addWeakListener(this);
        requestFeed(false);

        loadErrorText = (TextView) findViewById(R.id.load_err_tv);

        // Once the Home list's configuration arrives its current ad is loaded; clicked ads are
        // kept for reset in onDestroy.
        NativeAdList homeList = AdManager.getInstance().getVideoAd("Home");
        homeList.setListener(new AdListener<NativeAdList>() {
            @Override
            public void onConfigLoaded(NativeAdList nativeAdList) {
                nativeAdList.loadCurrent();
            }

            @Override
            public void onAdLoaded(NativeAdList nativeAdList, Ad ad) {
            }

            @Override
            public void onAdFailedToLoad(NativeAdList nativeAdList, Ad ad, int i) {
            }

            @Override
            public void onAdClicked(NativeAdList nativeAdList, Ad ad) {
                loadedAds.add(ad);
            }

            @Override
            public void onAdClosed(NativeAdList nativeAdList, Ad ad) {
            }

            @Override
            public void onAdOpened(NativeAdList nativeAdList, Ad ad) {
            }
        });
    }

    /**
     * With getItemCount() at 20 and the threshold at 4, this fires once the largest value in lastVisibleItems
     * reaches 15. It can fire repeatedly while the condition holds.
     */
    private void checkLoadMore(boolean forceLoad) {
        // One slot per span (two here). findMax takes the furthest last-visible position, and a
        // span with no position reports -1, which findMax lifts to 0.
        int[] lastVisibleItems = new int[layoutManager.getSpanCount()];
        layoutManager.findLastVisibleItemPositions(lastVisibleItems);
        int lastPosition = IntArrays.findMax(lastVisibleItems);
        // After applyDiff the threshold is 60% of the list: with 21 items it is 12, so loading
        // starts once position 8 is visible. No laid-out children means no load.
        if (layoutManager.getChildCount() > 0 && lastPosition >= layoutManager.getItemCount() - loadMoreThreshold - 1) {
            Log.d("MainActivity", "run onLoadMore");
            loadMore();
            loadMoreHelper.resetFooterState();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        TrackingUtil.track(Analytics.createEvent(Analytics.AnalyticsEvent.pageView));
    }

    @Override
    public void onRefresh() {
        refreshing = true;
        requestFeed(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        for (Ad ad : loadedAds) {
            ad.reset();
        }
        loadedAds.clear();

        feedManager.removeListener(this);
        recyclerView.removeOnScrollListener(scrollListener);

        AdManager.getInstance().getVideoAd("Home").setListener(null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Load ads when the window gains focus.
        if (hasFocus) {
            // Runs on each focus gain; loadCurrent is called only when the Home list has neither a
            // ready nor a pending ad.
            AdManager.getInstance().initialize(getApplicationContext());
            NativeAdList list = AdManager.getInstance().getVideoAd("Home");
            if (!list.hasReady() && !list.hasPending()) {
                list.loadCurrent();
            }
        }
    }

    private void loadMore() {
        loadingMore = true;
        loadOrShowEnd();
    }

    private void loadOrShowEnd() {
        if (feedManager.hasMore()) {
            loadNextPage();
        } else {
            showState(ResultCode.RET_NO_MORE);
        }
    }

    @Override
    public void onItemClick(int position) {
        // The adapter position is used directly as the loader index, which holds because feed
        // items come first and the footer last.
        currentIndex = position;
        Feed feed = feedManager.get(currentIndex);
        Event event = Analytics.createEvent(Analytics.AnalyticsEvent.feedClick);
        Map<String, Object> params = event.getParams();
        Analytics.putParam(params, "videoID", feed.getId());
        params.put("videoSource", "VideoUp");
        TrackingUtil.track(event);

        // Stops the loader's current work before the player opens; the refreshing and loadingMore
        // flags stay set for onActivityResult.
        feedManager.cancel();

        pendingPlayback = true;
        ExoPlayerActivity.start(this, position, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (data != null) {
                currentIndex = data.getIntExtra("index", currentIndex);
            }
        }
        // Runs for every result, so the grid returns to currentIndex even when no extra came back.
        layoutManager.scrollToPositionWithOffset(currentIndex, 0);
        // refreshing and loadingMore are still set if cancel interrupted them, so the refresh is
        // re-requested and the page load retried.
        if (pendingPlayback) {
            if (refreshing) {
                requestFeed(false);
            }
            if (loadingMore) {
                loadOrShowEnd();
            }
            pendingPlayback = false;
        }
    }

    @Override
    public void onReload() {
        requestFeed(false);
    }

    private void applyDiff() {

        // Feed items from copyItems come first, and the shared footer is always last.
        me.drakeet.multitype.Items data = new me.drakeet.multitype.Items();
        data.addAll(feedManager.copyItems());
        data.add(footerItem);

        // Captured before adapter.setItems(data) replaces it; the diff needs the old list.
        List oldItems = adapter.getItems();
        Log.d("MainActivity", "diffData: "
                + (oldItems != null ? oldItems.size() : null) + " "
                + data.size() + " "
                + diffPending);

        if (diffPending) {
            // Example: 20 feeds plus the footer make 21 items, so the threshold is 21 * 6 / 10 =
            // 12. The posted message is handled after this method, once the adapter holds the new
            // list.
            loadMoreThreshold = data.size() * 6 / 10;
            Message.obtain(handler, MSG_LOAD_MORE).sendToTarget();
            diffPending = false;
        }

        adapter.setItems(data);
        android.support.v7.util.DiffUtil.calculateDiff(new DiffCallback(oldItems, data), true).dispatchUpdatesTo(adapter);
    }

    @Override
    public void onLoading(DataList dataList) {

    }

    @Override
    public void onLoaded(DataList dataList) {
        if (refreshing) {
            swipeRefresh.setRefreshing(false);
            refreshing = false;
        }

        // With loadingMore set and no more data, this call hands RET_NO_MORE to the footer and
        // clears loadingMore. The RET_OK below then only restores the grid.
        if (!dataList.hasMore()) {
            showState(ResultCode.RET_NO_MORE);
        }

        applyDiff();

        showState(ResultCode.RET_OK);
    }

    @Override
    public void onError(DataList dataList, Throwable throwable) {
        if (refreshing) {
            swipeRefresh.setRefreshing(false);
            refreshing = false;
        }

        // RET_GENERIC yields the failure text, shown briefly over the grid, or on the reload
        // screen when the list is empty.
        showState(ResultCode.RET_GENERIC);
        TrackingUtil.track(Analytics.createEvent(Analytics.AnalyticsEvent.pullFail));
    }

    private void handleUiMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_MORE:
                loadMore();
                break;
            case MSG_UI_STATE:
                showState((ResultCode) msg.obj);
                break;
            case MSG_LOAD_ERROR:
                // The text stays for 3000 ms; errors arriving meanwhile are dropped, not queued.
                if (!errorShown) {
                    loadErrorText.setVisibility(View.VISIBLE);
                    loadErrorText.setText((String) msg.obj);
                    errorShown = true;
                    handler.sendMessageDelayed(Message.obtain(handler, MSG_HIDE_LOAD_ERROR), 3000);
                }
                break;
            case MSG_HIDE_LOAD_ERROR:
                loadErrorText.setVisibility(View.GONE);
                errorShown = false;
                break;
        }
    }

    private void requestFeed(boolean refresh) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (refresh) {
                TrackingUtil.track(Analytics.createEvent(Analytics.AnalyticsEvent.pullDown));
            }
            // Online requests go through feedManager.refresh whatever the trigger; diffPending
            // marks the next applyDiff.
            diffPending = true;
            feedManager.refresh();
        } else {
            // Offline, only non-pull requests set retryPending and get the reload screen. A pull
            // instead gets the brief network text and a stopped spinner, unless the list is empty.
            if (!refresh) {
                retryPending = true;
            }
            handler.sendMessageDelayed(Message.obtain(handler, MSG_UI_STATE, ResultCode.RET_ERR_NETWORK), 500);
        }
    }

    private void loadNextPage() {
        // Proceeds when the loader is not loading or is refreshing; otherwise nothing happens and
        // loadingMore stays set.
        if (!feedManager.isLoading() || feedManager.isRefreshing()) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                TrackingUtil.track(Analytics.createEvent(Analytics.AnalyticsEvent.pullUp));
                // Hide pull_to_refresh progress bar
                swipeRefresh.setRefreshing(false);
                feedManager.loadMore();
            } else {
                showState(ResultCode.RET_ERR_NETWORK);
            }
        }
    }

    private void showState(ResultCode code) {
        String error = "";
        if (code == ResultCode.RET_OK) {
            swipeRefresh.setVisibility(View.VISIBLE);
            reloadLayout.setVisibility(View.GONE);
        } else {
            switch (code) {
                case RET_ERR_NETWORK:
                    error = getResources().getString(R.string.no_internet);
                    break;
                case RET_GENERIC:
                    error = getResources().getString(R.string.fail_to_load_more_videos);
                    break;
                case RET_NO_MORE:
                    error = getResources().getString(R.string.no_more_video);
                    break;
            }
            if (retryPending) {
                showError(error);
                retryPending = false;
            }
            // An empty loader turns any non-OK code, RET_NO_MORE included, into the reload screen.
            if (feedManager.isEmpty()) {
                showError(error);
            }
        }

        // False right after showError hides swipeRefresh; then no brief text is posted, the footer
        // is untouched and loadingMore stays set.
        if (swipeRefresh.isShown()) {
            switch (code) {
                case RET_OK:
                    break;

                case RET_ERR_NETWORK:
                case RET_GENERIC:
                    // No break: network and generic errors fall through to default, which also
                    // stops the refresh spinner.
                    Message.obtain(handler, MSG_LOAD_ERROR, error).sendToTarget();

                default:
                    if (refreshing) {
                        swipeRefresh.setRefreshing(false);
                        refreshing = false;
                    }
                    break;
            }

            if (loadingMore) {
                loadMoreHelper.setFooterState(code);
            }

            loadingMore = false;
        }
    }

    private void showError(String error) {
        swipeRefresh.setVisibility(View.INVISIBLE);
        reloadLayout.showFailure(error);
        reloadLayout.setVisibility(View.VISIBLE);
    }

    protected class DiffCallback extends android.support.v7.util.DiffUtil.Callback {

        private List oldList;
        private List newList;

        DiffCallback(List oldItems, List newItems) {
            oldList = oldItems;
            newList = newItems;
        }

        @Override
        public int getOldListSize() {
            return oldList != null ? oldList.size() : 0;
        }

        @Override
        public int getNewListSize() {
            return newList != null ? newList.size() : 0;
        }

        @Override
        public boolean areItemsTheSame(int oldIndex, int newIndex) {
            // Non-Feed items, such as the footer, match whenever the new item is an instance of
            // the old item's class.
            final Object oldItem = oldList.get(oldIndex);
            final Object newItem = newList.get(newIndex);
            // Distinct feed objects are never treated as the same item
            return oldItem == newItem
                    || !((oldItem instanceof Feed) && (newItem instanceof Feed))
                        && oldItem.getClass().isInstance(newItem);
        }

        @Override
        public boolean areContentsTheSame(int oldIndex, int newIndex) {
            return true;
        }
    }

    static class MainHandler extends Handler {

        /**
         * Weak, so a pending message does not keep a destroyed activity alive; messages for a
         * collected activity are dropped.
         */
        WeakReference<MainActivity> activityRef;

        MainHandler(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleUiMessage(msg);
            }
        }
    }
}
