/*
 * Robolectric tests of the home screen against a fresh TestServer per test: splash timing, tile
 * sizing and fade, the two-column feed with its footer, refresh, offline reload, load errors,
 * opening the player, and ads between tiles. Most tests build MainActivity through openFeed, which
 * queues answers and waits for the adapter, then poll with waitFor and awaitEvent. awaitEvent
 * reads the event names that TestServer decrypts from tracking uploads. No Config annotation
 * replaces the manifest's Application, so its startup work runs before each test.
 */
package com.mx.welvilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.mx.welvilor.TestServer.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.welvilor.R;
import com.mx.welvilor.TestServer;
import com.mx.welvilor.data.Feed;
import com.mx.welvilor.playback.ExoPlayerActivity;
import com.mx.welvilor.view.HomeFooterView;
import com.mx.welvilor.view.AutoRotateView;
import com.mx.welvilor.view.HomeItemLayout;
import com.mx.welvilor.view.RatioImageView;
import com.mx.welvilor.view.UpAndDownView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirovik.ads.AdManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * JUnit builds a new instance for each test, so every test gets its own server and empty
     * records.
     */
    private final TestServer server = new TestServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // App points the tracker at the records address 3 s after it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }


    /**
     * Offline is a null active network, which is the case isNetworkAvailable in MapFormatter
     * treats as not connected; online is a connected Wi-Fi network.
     */
    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private MainActivity openFeed(int videos) throws Exception {
        // The second, empty answer ends paging, so after the first page the footer reports that
        // there are no more videos.
        server.answerFeed(new MockResponse().setBody(server.feed(0, videos)),
                new MockResponse().setBody("{\"videos\":[]}"));
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The one extra adapter item is the footer: openFeed(6) waits for 7 items.
        final int items = videos + 1;
        waitFor("the feed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recycler(activity).getAdapter().getItemCount() == items;
            }
        });
        return activity;
    }

    private static RecyclerView recycler(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    /**
     * Polls TestServer.events, which fills only when an upload reaches the records path, so this
     * also waits for the tracker's next upload.
     */
    private void awaitEvent(final String event) throws Exception {
        waitFor(event, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.events.contains(event);
            }
        });
    }

    @Test
    public void appStartsAndSplashOpensTheFeedAfterOneSecond() {
        // The ad manager and the image loader are already set up by the Application before any
        // activity exists.
        assertNotNull(AdManager.getInstance().getVideoAd("Home"));
        assertTrue(ImageLoader.getInstance().isInited());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(!splash.isFinishing());
        // Until the main looper advances one second the splash stays open; afterwards it has
        // started MainActivity and is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashLeftWithinTheSecondOpensNothing() {
        // Destroying the splash inside that second must cancel its pending start, so no intent is
        // recorded.
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void tileWithoutRatioCropsAWideThumbnail() {
        RatioImageView image = new RatioImageView(RuntimeEnvironment.getApplication());
        image.setLoadingInfo(new Feed());
        image.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // A height spec of 0 is UNSPECIFIED with size 0, which leaves the height to the view: a
        // 200 by 100 bitmap at width 100 gets a square 100-pixel tile, cropped in the centre,
        // rather than a 50-pixel one.
        image.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), 0);
        assertEquals(100, image.getMeasuredHeight());
        assertEquals(ImageView.ScaleType.CENTER_CROP, image.getScaleType());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tileFlashesOnceWhenItsThumbnailArrives() throws Exception {
        RatioImageView image = new RatioImageView(RuntimeEnvironment.getApplication());
        image.setAnimColor(Color.RED);
        Bitmap thumbnail = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        thumbnail.eraseColor(Color.WHITE);
        image.setImageBitmap(thumbnail);
        image.measure(View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY), 0);
        image.layout(0, 0, 10, 10);
        Bitmap screen = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);

        image.draw(new Canvas(screen));
        // On the first draw the animation colour covers the thumbnail; 600 ms later, past the
        // fade, the centre pixel is the white thumbnail.
        assertEquals(Color.RED, screen.getPixel(5, 5));
        Thread.sleep(600);
        image.draw(new Canvas(screen));
        image.draw(new Canvas(screen));
        assertEquals(Color.WHITE, screen.getPixel(5, 5));
    }

    @Test
    public void arrowAndSpinnerInflateFromLayoutAttributes() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        // createView builds through the (Context, AttributeSet) constructor, so an empty attribute
        // set shows that both views can be inflated from XML.
        assertTrue(inflater.createView(UpAndDownView.class.getName(), null, attrs) instanceof UpAndDownView);
        assertTrue(inflater.createView(AutoRotateView.class.getName(), null, attrs) instanceof AutoRotateView);
    }

    @Test
    public void feedShowsTwoColumnsOfTilesAndTheFooterEndsWithNoMore() throws Exception {
        MainActivity activity = openFeed(6);
        final RecyclerView list = recycler(activity);
        // Two spans; the first two tiles share a top edge and the second lies to the right, so
        // they sit side by side in one row.
        assertEquals(2, ((StaggeredGridLayoutManager) list.getLayoutManager()).getSpanCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(first.getTop(), second.getTop());
        assertTrue(second.getLeft() > first.getLeft());

        final HomeItemLayout tile = (HomeItemLayout) first.findViewById(R.id.item_layout);
        // Child 1 of the tile layout is the title, which becomes visible only once the thumbnail
        // has been handled.
        final TextView title = (TextView) tile.getChildAt(1);
        assertEquals("Video 0", title.getText().toString());
        waitFor("the thumbnail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return title.getVisibility() == View.VISIBLE;
            }
        });

        // Position 6 is the footer after six videos; scrolling binds it, and its text turns to No
        // more videos once the empty second page has been read.
        list.scrollToPosition(6);
        waitFor("the footer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView.ViewHolder footer = list.findViewHolderForAdapterPosition(6);
                return footer != null && ((TextView) footer.itemView.findViewById(R.id.desc)).getText()
                        .toString().equals("No more videos");
            }
        });
        assertTrue(list.findViewHolderForAdapterPosition(6).itemView instanceof HomeFooterView);
        // Thumbnails go through the app's caches: each is fetched once and kept on disk.
        assertEquals(server.thumbRequests.toString(), new HashSet<>(server.thumbRequests).size(),
                server.thumbRequests.size());
        // The disk cache is keyed by the full thumbnail URL.
        assertTrue(ImageLoader.getInstance().getDiskCache().get(server.server.url("/thumb/v0.png").toString()).isFile());
        // Showing the feed and paging to its end should each produce a tracking event.
        awaitEvent("pageView");
        awaitEvent("pullUp");
    }

    @Test
    public void pullToRefreshLoadsTheFeedAgain() throws Exception {
        final MainActivity activity = openFeed(4);
        // The refreshed page starts at v100, so Video 100 at position 0 shows that the list was
        // replaced rather than appended to.
        server.answerFeed(new MockResponse().setBody(server.feed(100, 3)));
        activity.onRefresh();
        waitFor("the refreshed feed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView.ViewHolder holder = recycler(activity).findViewHolderForAdapterPosition(0);
                return holder != null && ((TextView) ((ViewGroup) holder.itemView.findViewById(R.id.item_layout))
                        .getChildAt(1)).getText().toString().equals("Video 100");
            }
        });
        awaitEvent("pullDown");
    }

    @Test
    public void offlineStartShowsTheReloadScreenWhoseButtonLoadsOnceOnline() throws Exception {
        // The device is offline before the activity is built, so the first load is settled without
        // a request: the reload screen shows, the swipe layout is invisible and the server sees
        // nothing.
        setOnline(false);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        final ViewGroup reload = (ViewGroup) activity.findViewById(R.id.reload_layout);
        assertEquals(View.VISIBLE, reload.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.swipe_layout).getVisibility());
        assertEquals(0, server.feedRequests.size());

        setOnline(true);
        server.answerFeed(new MockResponse().setBody(server.feed(0, 3)));
        // The reload button is the first CardView inside the reload layout.
        findCard(reload).performClick();
        waitFor("the feed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reload.getVisibility() == View.GONE
                        && activity.findViewById(R.id.swipe_layout).getVisibility() == View.VISIBLE;
            }
        });
        // The check is at least one request, not exactly one, since reaching the end of the short
        // page may request more.
        assertTrue(server.feedRequests.size() >= 1);
    }

    /**
     * Depth-first search that returns the first CardView, or null when the subtree has none.
     */
    private static View findCard(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CardView) {
                return child;
            }
            if (child instanceof ViewGroup && findCard((ViewGroup) child) != null) {
                return findCard((ViewGroup) child);
            }
        }
        return null;
    }

    @Test
    public void failedLoadShowsTheErrorTextForThreeSeconds() throws Exception {
        MainActivity activity = openFeed(4);
        // A 500 answer to the refresh drives the error text, which hides itself after three
        // seconds of main-looper time.
        server.answerFeed(new MockResponse().setResponseCode(500));
        activity.onRefresh();
        final TextView error = (TextView) activity.findViewById(R.id.load_err_tv);
        waitFor("the error text", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return error.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Failed to load more videos", error.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, error.getVisibility());
        awaitEvent("pullFail");
    }

    @Test
    public void tileTapOpensThePlayerAndItsResultScrollsBack() throws Exception {
        MainActivity activity = openFeed(12);
        recycler(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Robolectric records the startActivityForResult call instead of opening the player, so
        // the request code and extras can be checked directly.
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ExoPlayerActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(100, opened.requestCode);
        assertEquals(1, opened.intent.getIntExtra("index", -1));
        awaitEvent("feedClick");

        // Returning index 9 as the result must scroll the grid so that item 9 tops one of the two
        // columns.
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK, new Intent().putExtra("index", 9));
        shadowOf(Looper.getMainLooper()).idle();
        int[] firstVisible = ((StaggeredGridLayoutManager) recycler(activity).getLayoutManager())
                .findFirstVisibleItemPositions(null);
        assertTrue(Arrays.toString(firstVisible), firstVisible[0] == 9 || firstVisible[1] == 9);
    }

    @Test
    public void homeAdsShowBetweenItemsOnceTheWindowHasFocus() throws Exception {
        final MainActivity activity = openFeed(8);
        // Ads are inserted only once the window has gained focus, so focus is given before the
        // refresh that fills the list.
        activity.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        server.answerFeed(new MockResponse().setBody(server.feed(20, 8)));
        activity.onRefresh();
        waitFor("an ad at position 3", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView.ViewHolder holder = recycler(activity).findViewHolderForAdapterPosition(3);
                // An unbound position is scrolled to and checked again on the next round.
                if (holder == null) {
                    recycler(activity).scrollToPosition(3);
                    return false;
                }
                TextView title = (TextView) holder.itemView.findViewById(R.id.native_ad_title);
                return title != null && title.getText().toString().equals("Ad home-native-1");
            }
        });
        // Position 2 is a plain tile, whose ad container stays hidden.
        RecyclerView.ViewHolder plain = recycler(activity).findViewHolderForAdapterPosition(2);
        assertEquals(View.GONE, plain.itemView.findViewById(R.id.ad_container).getVisibility());
    }
}
