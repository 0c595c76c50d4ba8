/*
 * Drives the full-screen video pager end to end under Robolectric against a TestServer that serves
 * a four-item feed, the media bytes and an event log. Each test opens ExoPlayerActivity at a feed
 * index with open() and finds the page the user sees with page(). It then acts through real
 * touches, clicks or menu items and polls with waitFor until the page views or the server's
 * recorded events show the result. setUp finishes loading the feed before any activity opens,
 * because the tests expect the pager to hold the four loaded items.
 */
package com.mx.welvilor.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.mx.welvilor.TestServer.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.welvilor.R;
import com.mx.welvilor.TestServer;
import com.mx.welvilor.data.FeedLoader;
import com.mx.welvilor.view.DislikeView;
import com.mx.welvilor.view.SlideHintView;
import com.mx.welvilor.view.VerticalViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * 48 KiB of media shared by all four feed items, filled from the fixed seed 7 so every run
     * serves the same bytes and the cache size check can compare against VIDEO.length.
     */
    static final byte[] VIDEO = new byte[48 * 1024];

    static {
        new Random(7).nextBytes(VIDEO);
    }

    private final TestServer server = new TestServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // Lets the main looper run everything scheduled within the next three seconds of fake time
        // before the feed is requested.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // One media file per feed item, v0 to v3; the cache test below looks up v0 for the page at
        // index 0.
        for (int i = 0; i < 4; i++) {
            server.media.put("/media/v" + i + ".mp4", VIDEO);
        }
        server.answerFeed(new MockResponse().setBody(server.feed(0, 4)));
        final FeedLoader feeds = FeedLoader.getInstance(RuntimeEnvironment.getApplication());
        feeds.refresh();
        // Blocks until all four items are in and the loader has stopped, so no test opens the
        // pager on a half-filled feed.
        waitFor("the feed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feeds.size() == 4 && !feeds.isLoading();
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }


    /**
     * setup() takes the activity through create, start and resume, so the pager and its pages
     * exist when it returns; the "index" extra picks the starting page.
     */
    private ActivityController<ExoPlayerActivity> open(int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExoPlayerActivity.class).putExtra("index", index);
        return Robolectric.buildActivity(ExoPlayerActivity.class, intent).setup();
    }

    /**
     * The pager keeps neighbouring pages alive as fragments too, so the page the user sees is
     * picked out by its user-visible hint; the test fails if no page has it.
     */
    private static VideoDetailFragment page(ExoPlayerActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideoDetailFragment && fragment.getUserVisibleHint()) {
                return (VideoDetailFragment) fragment;
            }
        }
        throw new AssertionError("no visible page");
    }

    /**
     * Playback counts as started once both the thumbnail cover and the retry layout are gone.
     */
    private void awaitPlaying(final VideoDetailFragment page) throws Exception {
        waitFor("playback", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.getView().findViewById(R.id.thumbnail).getVisibility() == View.GONE
                        && page.getView().findViewById(R.id.reload_layout).getVisibility() == View.GONE;
            }
        });
    }

    /**
     * Waits until the app has reported the named event to the test server.
     */
    private void awaitEvent(final String event) throws Exception {
        waitFor(event, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.events.contains(event);
            }
        });
    }

    /**
     * Sends one synthetic event, with metaState 0, straight to the view and recycles it
     * afterwards, since obtain() takes it from a shared pool.
     */
    private static void touch(View view, int action, long downTime, long eventTime, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void opensPagesFromTheTappedVideoAndReturnsTheCurrentIndex() {
        // Opening at index 1 must land on that page while the pager still holds all four feed
        // items.
        ExoPlayerActivity activity = open(1).get();
        VerticalViewPager pager = (VerticalViewPager) activity.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(activity.findViewById(R.id.toolbar).getParent(), activity.findViewById(R.id.app_bar_layout));
        assertNotNull(activity.getSupportActionBar());
        // Runs the work posted to the main looper during setup before the toolbar menu is read, so
        // both stream items are there.
        shadowOf(Looper.getMainLooper()).idle();
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(menu.findItem(R.id.action_audio_stream));
        assertNotNull(menu.findItem(R.id.action_video_stream));
        // This first open raises the stored show count from 0 to 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("player_page_show_times", 0));

        // Disliking on page 1 moves on to page 2, and finishing hands that index back in the
        // result intent.
        activity.onDislike();
        activity.finish();
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("index", -1));
    }

    @Test
    public void playsThroughTheCacheAndReplaysFromIt() throws Exception {
        ExoPlayerActivity activity = open(0).get();
        VideoDetailFragment page = page(activity);
        awaitPlaying(page);
        awaitEvent("videoPlay");
        // The cache entry is named by CacheUtil.hashKey of the full media URL and sits in a
        // "playback" folder in the internal cache or, if it is not there, in the external one.
        File cached = new File(new File(activity.getCacheDir(), "playback"),
                com.mx.welvilor.playback.cache.CacheUtil.hashKey(server.server.url("/media/v0.mp4").toString()));
        if (!cached.exists()) {
            cached = new File(new File(activity.getExternalCacheDir(), "playback"), cached.getName());
        }
        final File file = cached;
        waitFor("the cache file", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The entry is complete once it holds the 8-byte header plus all 49152 media
                // bytes, which is 49160 bytes.
                return file.length() == VIDEO.length + 8;
            }
        });

        // The end of the stream replays the video after a second, now from the cache.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        awaitPlaying(page);
        // The server still saw only one ranged request and there is still one videoPlay event, so
        // the replay came from the file and was not reported as a new play.
        assertEquals(1, server.mediaRanges.size());
        assertEquals(1, java.util.Collections.frequency(server.events, "videoPlay"));
    }

    @Test
    public void unreachableMediaShowsTheRetryViewAndRetryPlays() throws Exception {
        // With the path removed the server has nothing for v0, so playback fails and the page
        // shows the retry layout.
        server.media.remove("/media/v0.mp4");
        ExoPlayerActivity activity = open(0).get();
        final VideoDetailFragment page = page(activity);
        awaitEvent("videoError");
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.reload_layout).getVisibility());

        // The bytes are restored before onReload so the retry can play; the retry also reports
        // videoRetryClicked.
        server.media.put("/media/v0.mp4", VIDEO);
        page.onReload();
        awaitPlaying(page);
        awaitEvent("videoRetryClicked");
    }

    @Test
    public void likeAndUnlikeWithTheHeartOrATapOnTheVideo() throws Exception {
        ExoPlayerActivity activity = open(0).get();
        View view = page(activity).getView();
        ImageView heart = (ImageView) view.findViewById(R.id.like_img);
        final TextView count = (TextView) view.findViewById(R.id.like_desc);
        // The first feed item's like count before any change; a like adds one and an unlike takes
        // it back, and both are shown through formatCount.
        int before = FeedLoader.getInstance(activity).get(0).getRefCount();

        heart.performClick();
        // One second of fake time lets posted UI work finish before the heart drawable is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.drawable.ic_like_selected, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(com.mx.welvilor.utils.DensityUtils.formatCount(before + 1), count.getText().toString());
        awaitEvent("likeActionClicked");
        heart.performClick();
        assertEquals(R.drawable.ic_like_normal, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(com.mx.welvilor.utils.DensityUtils.formatCount(before), count.getText().toString());

        // A single tap on the touch layer, down and then up 50 ms later at the same point, likes
        // the video again after the earlier unlike.
        View touchLayer = view.findViewById(R.id.interactive_layout);
        long now = SystemClock.uptimeMillis();
        touch(touchLayer, MotionEvent.ACTION_DOWN, now, now, 50, 50);
        touch(touchLayer, MotionEvent.ACTION_UP, now, now + 50, 50, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.drawable.ic_like_selected, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(com.mx.welvilor.utils.DensityUtils.formatCount(before + 1), count.getText().toString());
    }

    @Test
    public void longPressDislikeMovesOnAndATapOutsideCancels() throws Exception {
        ExoPlayerActivity activity = open(0).get();
        VerticalViewPager pager = (VerticalViewPager) activity.findViewById(R.id.view_pager);
        ViewGroup touchLayer = (ViewGroup) page(activity).getView().findViewById(R.id.interactive_layout);
        View panel = page(activity).getView().findViewById(R.id.right_panel);

        long now = SystemClock.uptimeMillis();
        // Holding the finger past the system long-press timeout plus 100 ms opens the dislike
        // overlay and hides the right panel; the overlay is added as the last child of the touch
        // layer.
        touch(touchLayer, MotionEvent.ACTION_DOWN, now, now, 50, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(touchLayer, MotionEvent.ACTION_UP, now, SystemClock.uptimeMillis(), 50, 50);
        DislikeView dislike = (DislikeView) touchLayer.getChildAt(touchLayer.getChildCount() - 1);
        assertEquals(View.VISIBLE, dislike.getVisibility());
        assertEquals(View.INVISIBLE, panel.getVisibility());

        // Clicking the overlay itself, outside its button, closes it, brings the panel back and
        // leaves the pager on page 0.
        dislike.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(0, pager.getCurrentItem());

        // A second long press reopens the overlay; clicking its first child dislikes the video and
        // moves the pager to page 1.
        touch(touchLayer, MotionEvent.ACTION_DOWN, now, SystemClock.uptimeMillis(), 50, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        dislike.getChildAt(0).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void shareOpensAChooserWithAShareText() throws Exception {
        ExoPlayerActivity activity = open(0).get();
        page(activity).getView().findViewById(R.id.share_img).performClick();
        // Sharing goes through a chooser; the text sits in the wrapped intent's EXTRA_TEXT and
        // must contain the app name and its package.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Welvilor") && text.contains("com.mx.welvilor"));
        awaitEvent("shareActionClicked");
    }

    @Test
    public void slideHintShowsOnTheFirstPageAfterTwoShows() {
        // Stores one earlier show, so this open makes two, and the first page then adds a
        // SlideHintView as the last child of its text layout.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("player_page_show_times", 1).commit();
        ExoPlayerActivity activity = open(0).get();
        ViewGroup text = (ViewGroup) page(activity).getView().findViewById(R.id.text_layout);
        assertTrue(text.getChildAt(text.getChildCount() - 1) instanceof SlideHintView);
    }

    @Test
    public void swipeUpLeavesAndPagingAwayReportsTheExit() throws Exception {
        ExoPlayerActivity activity = open(0).get();
        awaitPlaying(page(activity));
        VerticalViewPager pager = (VerticalViewPager) activity.findViewById(R.id.view_pager);
        // Paging away from page 0 makes that page report videoDetailExit.
        pager.setCurrentItem(1);
        awaitEvent("videoDetailExit");

        View touchLayer = page(activity).getView().findViewById(R.id.interactive_layout);
        long now = SystemClock.uptimeMillis();
        // On the new page, a drag of 200 pixels toward smaller x at a constant y of 200, done
        // within 40 ms, finishes the activity.
        touch(touchLayer, MotionEvent.ACTION_DOWN, now, now, 300, 200);
        touch(touchLayer, MotionEvent.ACTION_MOVE, now, now + 20, 200, 200);
        touch(touchLayer, MotionEvent.ACTION_UP, now, now + 40, 100, 200);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void trackMenuOpensTheDialogAndOkAppliesTheChoice() throws Exception {
        ExoPlayerActivity activity = open(0).get();
        VideoDetailFragment page = page(activity);
        awaitPlaying(page);
        // The video-stream menu item opens a track dialog whose rows are CheckedTextViews under
        // R.id.root.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_video_stream));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CheckedTextView track = findRow(dialog.findViewById(R.id.root), "video/mp4");
        assertFalse(track.isChecked());
        track.performClick();
        // OK applies the selection, and idling runs the posted work before the dialog is opened
        // again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The reopened dialog shows the applied choice: the video/mp4 row is checked and Default
        // is not.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_video_stream));
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(findRow(again.findViewById(R.id.root), "video/mp4").isChecked());
        assertFalse(findRow(again.findViewById(R.id.root), "Default").isChecked());
    }

    /**
     * Looks only at the direct children of root, matches the whole row text exactly and fails the
     * test if no row matches.
     */
    private static CheckedTextView findRow(View root, String text) {
        ViewGroup rows = (ViewGroup) root;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row instanceof CheckedTextView && ((CheckedTextView) row).getText().toString().equals(text)) {
                return (CheckedTextView) row;
            }
        }
        throw new AssertionError("no row " + text);
    }
}
