/*
 * Shows one video page of a vertically paged feed and owns an ExoPlayer only while that page can
 * play. A player is built only when three things hold: the fragment is resumed, its views exist,
 * and the user-visible hint is true. Pausing, hiding the page or destroying the view goes through
 * releasePlayer, which saves the play state and position so the next prepare can resume. An inner
 * listener turns player states and errors into overlay changes, thumbnail hiding, replay after the
 * end and retry handling. Like, share and page-exit actions are tracked as analytics events built
 * from counters held in fields.
 */
package com.mx.welvilor.playback;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.mx.welvilor.R;
import com.mx.welvilor.data.Feed;
import com.mx.welvilor.tracking.Analytics;
import com.mx.welvilor.playback.cache.CachingDataSourceFactory;
import com.mx.welvilor.utils.DensityUtils;
import com.mx.welvilor.utils.ImageLoadHelper;
import com.mx.welvilor.utils.PrefsHelper;
import com.mx.welvilor.view.InteractiveLayout;
import com.mx.welvilor.view.ReloadLayout;
import com.mx.welvilor.view.SlideHintView;
import com.mx.welvilor.view.VerticalViewPager;
import com.mx.welvilor.view.ViewPagerHost;
import com.torvonex.tracking.TrackingUtil;
import com.torvonex.tracking.event.Event;
import com.pelnetec.ListenerRegistry;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Map;

public class VideoDetailFragment extends Fragment implements View.OnClickListener,
        PlaybackControlView.VisibilityListener, ReloadLayout.ReloadListener {
    /**
     * Object.toString adds an identity hash, so log lines from different page instances can be
     * told apart.
     */
    private String logTag = "ExoPlayerFragment " + this;

    /**
     * Static, so all pages share one meter; adaptive track selection and the metered data sources
     * read its estimate.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    /**
     * Installed as the process-wide default in onActivityCreated; the static block at the end sets
     * its policy when the class loads.
     */
    private static final CookieManager cookieManager = new CookieManager();

    private Handler handler;
    private SimpleExoPlayer player;
    private EventLogger eventLogger;
    private ReloadLayout reloadLayout;
    private FrameLayout detailLayout;
    private PlayerEventListener playerListener;

    private SimpleExoPlayerView playerView;
    private TextView shareCountView;
    private Feed feedItem;
    /**
     * Pager position of this page, read from the arguments; compared against page selections in
     * pageChangeListener.
     */
    private int feedIndex = 0;

    /**
     * True from the end of onActivityCreated until onDestroyView, so no player is prepared against
     * missing views.
     */
    private boolean fragmentReady;
    /**
     * Set in onResume and cleared in onPause; one of the three conditions checked by shouldPrepare
     * and isReady.
     */
    private boolean resumed;

    private TrackSelectionDialog trackSelectionHelper;
    private DefaultTrackSelector trackSelector;
    private LinearLayout rightPanel;
    private PlayerParent playerParent;
    private InteractiveLayout interactiveLayout;
    private TextView descText;
    private ImageView likeImage;
    private TextView likeCountText;
    private ImageView shareImage;
    private ListenerRegistry loadingTask;
    private DataSource.Factory mediaDataSourceFactory;
    private String userAgent;
    /**
     * Reset to null for each new player so the first onTracksChanged always checks renderer
     * support.
     */
    private TrackGroupArray lastTrackGroups;
    private ImageView thumbnail;

    /**
     * Written by savePlaybackPosition and cleared to unset values by clearSavedPosition;
     * preparePlayer seeks here unless resetPosition is set.
     */
    private int resumeWindow;
    private long resumePosition;

    /**
     * Counts like gestures from the interactive layout, not taps on the like button, and is
     * reported as likeScreen on exit.
     */
    private int likeClicks;
    private Animation likeAnimation;
    private SlideHintView slideHint;
    private boolean slideHintVisible;

    /**
     * Wall-clock time of the last onResume; reportVideoExit subtracts it to get resumeTime.
     */
    private long resumeStartTime;
    /**
     * Snapshots taken by updatePlaybackPosition while a player exists, so reportVideoExit still
     * has values after the player is released.
     */
    private long contentPosition;
    private long bufferedPosition;

    /**
     * Incremented on each STATE_ENDED, so it counts completed plays of this page.
     */
    private int playCount;

    private View appBarLayout;

    private ViewPagerHost callback;
    /**
     * Starts true, is copied from the player on release and is applied to the next new player, so
     * a paused video stays paused after coming back.
     */
    private boolean playWhenReady;
    /**
     * Set when playback ends or the user pages away; the next preparePlayer then skips the seek
     * and starts over, then clears it.
     */
    private boolean resetPosition;
    /**
     * Set by onPlayerError and cleared after each prepare; it drives updateReloadView and lets
     * position discontinuities update the saved position.
     */
    private boolean reloadNeeded;

    /**
     * Last pager position this fragment saw; -1 until onResume runs while visible or until the
     * first page selection.
     */
    private int lastPage = -1;

    /**
     * Feed and index go into the arguments bundle, while the host callback is held only in a
     * field; onCreateView and onDestroyView both use it.
     */
    public static VideoDetailFragment newInstance(Feed feedItem, int index, ViewPagerHost callback) {
        VideoDetailFragment videoDetailFragment = new VideoDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("feed", feedItem);
        bundle.putInt("index", index);
        videoDetailFragment.setArguments(bundle);
        videoDetailFragment.setCallback(callback);
        return videoDetailFragment;
    }

    public void setCallback(ViewPagerHost callback) {
        this.callback = callback;
    }


    //region lifecycle methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the audio and video stream menu items reach onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    /**
     * Unchecked cast to whatever type the caller assigns; valid only after onCreateView has
     * returned the view.
     */
    private <T extends View> T findView(int id) {
        return (T) getView().findViewById(id);
    }

    /**
     * Every page fragment registers this with the host, so each one receives all page selections,
     * not only its own.
     */
    private VerticalViewPager.PageChangeListener pageChangeListener = new VerticalViewPager.PageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            hideSlideHint();
            // Acts only when the page being left is this one. With feedIndex 3, lastPage 3 and
            // position 4, positions are captured, the exit is reported and the next play restarts
            // from the start. With lastPage 2 and position 3, nothing happens.
            if (lastPage >= 0 && lastPage == feedIndex && position != feedIndex) {
                updatePlaybackPosition();
                reportVideoExit();
                resetPosition = true;
            }
            // Updated on every selection so the next call knows which page was left.
            lastPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered before the view exists and removed again in onDestroyView.
        callback.addPageChangeListener(pageChangeListener);
        return inflater.inflate(R.layout.fragment_exo_player, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read here, after newInstance has set them.
        feedItem = (Feed) getArguments().getSerializable("feed");
        feedIndex = getArguments().getInt("index");
        userAgent = Util.getUserAgent(getActivity(), "welvilor");
        playWhenReady = true;

        // The metered factory serves media data for all three source types; DASH manifests use an
        // unmetered factory built in buildMediaSource.
        mediaDataSourceFactory = createMeteredDataSourceFactory(true);

        // Created on the calling (main) thread; it carries media source events and the delayed
        // replay after the end.
        handler = new Handler();

        // Compared by identity, so the shared manager is installed once and not replaced again
        // while it stays the default.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        // find views
        appBarLayout = getActivity().findViewById(R.id.app_bar_layout);
        thumbnail = findView(R.id.thumbnail);
        playerParent = findView(R.id.player_parent);
        reloadLayout = findView(R.id.reload_layout);
        reloadLayout.setDesc(getResources().getString(R.string.fail_to_load_video));
        reloadLayout.setDarkTheme();
        reloadLayout.setReloadCallback(this);
        detailLayout = findView(R.id.detail_layout);
        interactiveLayout = findView(R.id.interactive_layout);
        interactiveLayout.setInteractiveCallback(new InteractiveLayout.InteractionCallback() {
            @Override
            public void onSwipeUp() {
                // Swiping up closes the whole activity, not just this page.
                getActivity().finish();
            }

            @Override
            public void onTapLike() {
                // Every gesture is counted, but the icon and count change only when acquire
                // returns true.
                likeClicks++;
                if (feedItem.acquire()) {
                    likeImage.setImageResource(R.drawable.ic_like_selected);
                    likeCountText.setText(DensityUtils.formatCount(feedItem.getRefCount()));
                }
            }

            @Override
            public void onDislikeChosen(boolean pass) {
                // The panel comes back whether or not the dislike was confirmed; only on pass is
                // release called and the host told.
                rightPanel.setVisibility(View.VISIBLE);
                if (pass) {
                    if (feedItem.release()) {
                        likeImage.setImageResource(R.drawable.ic_like_normal);
                        likeCountText.setText(DensityUtils.formatCount(feedItem.getRefCount()));
                    }
                    callback.onDislike();
                }
            }

            @Override
            public void onDislikeShown() {
                rightPanel.setVisibility(View.INVISIBLE);
            }
        });
        descText = findView(R.id.desc);
        descText.setText(feedItem.getDescription());

        likeImage = findView(R.id.like_img);
        // The initial icon follows isHeld, and onClick toggles from the same state.
        likeImage.setImageResource(feedItem.isHeld() ? R.drawable.ic_like_selected : R.drawable.ic_like_normal);
        likeImage.setOnClickListener(this);

        likeCountText = findView(R.id.like_desc);
        likeCountText.setText(DensityUtils.formatCount(feedItem.getRefCount()));

        shareImage = findView(R.id.share_img);
        shareImage.setOnClickListener(this);
        shareCountView = findView(R.id.share_desc);
        // The share count text is getSalt, formatted the same way as the like count.
        shareCountView.setText(DensityUtils.formatCount(feedItem.getSalt()));

        // The hint is only considered on the first page, index 0.
        if (feedIndex == 0 && shouldShowSlideHint()) {
            showSlideHint();
        }

        rightPanel = findView(R.id.right_panel);
        playerView = findView(R.id.player_view);
        // Built-in controls are off; the visibility listener still mirrors any controller change
        // onto the app bar.
        playerView.setUseController(false);
        playerView.setControllerVisibilityListener(this);
        playerView.requestFocus();

        // Must be set before prepareIfReady below, or the first visible page would not prepare
        // until the next lifecycle event.
        fragmentReady = true;

        ImageLoadHelper.loadThumbnail(thumbnail, feedItem, null);

        prepareIfReady();
        // The loading overlay stays until the player listener reports READY, ENDED or IDLE.
        reloadLayout.showLoading();
        reloadLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        Log.d(logTag, "onPause here: " + getUserVisibleHint());
        // The player is released on every pause; releasePlayer saves state for the next onResume.
        releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(logTag, "onResume here: " + getUserVisibleHint());
        // When resumed as the visible page before any page selection, this page is taken as
        // current, so paging away later counts as leaving it.
        if (getUserVisibleHint() && lastPage < 0) {
            lastPage = feedIndex;
        }
        resumed = true;
        // Restarted on each resume, so resumeTime in the exit event covers only the time since the
        // last resume.
        resumeStartTime = System.currentTimeMillis();
        prepareIfReady();
    }

    /**
     * Requires that no player exists, for lifecycle paths that must build one; isReady below
     * leaves that out so retry, replay and live-window recovery can reuse an existing player.
     */
    private boolean shouldPrepare() {
        return resumed && fragmentReady && getUserVisibleHint() && player == null;
    }

    private boolean isReady() {
        return resumed && fragmentReady && getUserVisibleHint();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared first so a later setUserVisibleHint cannot prepare against destroyed views.
        fragmentReady = false;
        // Nulled here so setUserVisibleHint and later callbacks can tell the views are gone.
        thumbnail = null;
        if (getUserVisibleHint()) {
            // The exit is reported only when this page was the visible one.
            reportVideoExit();
        }
        callback.removePageChangeListener(pageChangeListener);
        releasePlayer();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible prepares only if resumed and ready; otherwise onResume prepares later.
        // Becoming hidden always releases.
        if (shouldPrepare()) {
            preparePlayer();
        } else if (!isVisibleToUser) {
            // thumbnail is null once onDestroyView has run. Showing it again hides the last video frame
            // while the player is released.
            if (thumbnail != null) {
                thumbnail.setVisibility(View.VISIBLE);
            }
            releasePlayer();
        }
    }
    //endregion

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // In landscape the home action is consumed here; otherwise default handling runs.
                if (isLandscape()) {
                    return true;
                }
                break;
            case R.id.action_audio_stream: {
                MappingTrackSelector.MappedTrackInfo audioTrackInfos = trackSelector.getCurrentMappedTrackInfo();
                // Mapped track info is null until the player has selected tracks; the item is then
                // consumed without a dialog.
                if (audioTrackInfos != null) {
                    int audioRendererIndex = findTrackIndex(audioTrackInfos, C.TRACK_TYPE_AUDIO);

                    trackSelectionHelper.show(getActivity(),
                            getResources().getString(R.string.audio),
                            audioTrackInfos,
                            audioRendererIndex);
                    // The dialog is shown and the default handler's result is still returned.
                    return super.onOptionsItemSelected(item);
                }
                return true;
            }
            case R.id.action_video_stream: {
                MappingTrackSelector.MappedTrackInfo videoTrackInfos = trackSelector.getCurrentMappedTrackInfo();
                if (videoTrackInfos != null) {
                    int videoRendererIndex = findTrackIndex(videoTrackInfos, C.TRACK_TYPE_VIDEO);

                    trackSelectionHelper.show(getActivity(),
                            getResources().getString(R.string.video),
                            videoTrackInfos,
                            videoRendererIndex);
                    return super.onOptionsItemSelected(item);
                }
                return true;
            }
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    //region Helpers
    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Returns the first renderer of the requested type whose track groups are not empty. When no
     * renderer matches, -1 is returned and passed on to the dialog.
     */
    private int findTrackIndex(MappingTrackSelector.MappedTrackInfo trackInfos, int trackType) {
        // Renderer indices in the mapped info are used directly as player renderer indices, so
        // this needs the live player.
        for (int index = 0; index < trackInfos.length; index++) {
            if (trackInfos.getTrackGroups(index).length != 0 && player.getRendererType(index) == trackType) {
                return index;
            }
        }

        return -1;
    }

    private void startLikeAnimation() {
        // Loaded once and reused; the listener updates the count text only when the scale
        // animation ends.
        if (likeAnimation == null) {
            likeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_20);
            likeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    likeCountText.setText(DensityUtils.formatCount(feedItem.getRefCount()));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        likeImage.startAnimation(likeAnimation);
    }

    @Override
    public void onClick(View v) {
        if (v == shareImage) {
            shareVideo();
            TrackingUtil.track(Analytics.createEvent(Analytics.AnalyticsEvent.shareActionClicked));
        } else if (v == likeImage) {
            // Releasing updates the count at once; holding leaves the count to the animation's end
            // listener.
            if (feedItem.isHeld()) {
                feedItem.markReleased();
                likeImage.setImageResource(R.drawable.ic_like_normal);
                likeCountText.setText(DensityUtils.formatCount(feedItem.getRefCount()));
            } else {
                feedItem.markHeld();
                likeImage.setImageResource(R.drawable.ic_like_selected);
                startLikeAnimation();
                TrackingUtil.track(Analytics.createEvent(Analytics.AnalyticsEvent.likeActionClicked));
            }
        }
    }

    private void shareVideo() {
        int descResource;
        // Math.random is in [0, 1), so times 3 cast to int gives 0, 1 or 2, and % 3 leaves it
        // unchanged. For example 0.7 gives 2.1, then 2, which falls to share_desc3.
        int slot = (int) (Math.random() * 3) % 3;
        switch (slot) {
            case 0:
                descResource = R.string.share_desc1;
                break;
            case 1:
                descResource = R.string.share_desc2;
                break;
            default:
                descResource = R.string.share_desc3;
                break;
        }

        Context context = getContext();
        String name = context.getString(R.string.app_name);
        // The chosen text is formatted with the app name and the package name as arguments.
        String desc = getString(descResource, name, context.getPackageName());
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, desc);
        Intent chooserIntent = Intent.createChooser(i, name);
        // NEW_TASK lets startActivity run from whatever context getContext returns.
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooserIntent);
    }

    @Override
    public void onVisibilityChange(int visibility) {
        // Controller visibility is copied straight onto the app bar.
        appBarLayout.setVisibility(visibility);
    }
    //endregion

    private void prepareIfReady() {
        // Used where a new player is needed; prepareIfVisible below also re-prepares an existing
        // player.
        if (shouldPrepare()) {
            preparePlayer();
        }
    }

    private void prepareIfVisible() {
        if (isReady()) {
            preparePlayer();
        }
    }

    //region Player Wiring
    private void preparePlayer() {
        // releasePlayer set this view to GONE, so it is shown again first.
        playerView.setVisibility(View.VISIBLE);
        boolean needNewPlayer = player == null;
        // The track selector, its dialog and the event logger are built only with a new player,
        // because releasePlayer drops them together.
        if (needNewPlayer) {
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(
                            bandwidthMeter);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            trackSelectionHelper = new TrackSelectionDialog(trackSelector, videoTrackSelectionFactory);
            lastTrackGroups = null;
            eventLogger = new EventLogger(trackSelector);

            // No DRM session manager is passed, and extension mode 0 turns extension renderers
            // off.
            player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(getActivity(), null, 0), trackSelector);
            player.addListener(getPlayerListener());
            player.addListener(eventLogger);
            player.addMetadataOutput(eventLogger);
            player.setAudioDebugListener(eventLogger);
            player.setVideoDebugListener(eventLogger);
            playerView.setPlayer(player);
            // Restores the play or pause state copied from the last player.
            player.setPlayWhenReady(playWhenReady);
        }

        // prepare mediaSource
        Uri[] uris = new Uri[]{Uri.parse(feedItem.getPlaybackUrl())};
        String[] extensions = new String[]{getStreamType(feedItem.getPlaybackUrl())};
        // The helper returns true when it had to ask for storage permission for a local URI;
        // nothing is prepared in that case.
        if (!Util.maybeRequestReadExternalStoragePermission(getActivity(), uris)) {
            MediaSource[] mediaSources = new MediaSource[uris.length];
            for (int i = 0; i < uris.length; i++) {
                mediaSources[i] = buildMediaSource(uris[i], extensions[i], handler, eventLogger);
            }
            // With one URI the source is used directly; several would be played back to back.
            MediaSource mediaSource = mediaSources.length == 1 ? mediaSources[0]
                    : new ConcatenatingMediaSource(mediaSources);


            // Prepared with position reset and state kept; the seek below then restores any saved
            // place.
            player.prepare(mediaSource, true, false);

            // resumeWindow is never unset until clearSavedPosition runs, so before any save
            // this seeks to window 0 at position 0. resetPosition wins over a saved position,
            // which makes the video restart after it ends or after the user pages away.
            boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;
            if (!resetPosition && haveResumePosition) {
                player.seekTo(resumeWindow, resumePosition);
            }

            // Both flags are cleared after each prepare, so later prepares resume normally and the
            // overlay treats playback as healthy.
            resetPosition = false;
            reloadNeeded = false;
        }

    }

    /**
     * One listener lives for the whole fragment and is reused across players, so its playStarted
     * flag sends videoPlay once per fragment.
     */
    private PlayerEventListener getPlayerListener() {
        if (playerListener == null) {
            playerListener = new PlayerEventListener();
        }

        return playerListener;
    }

    /**
     * Suffixes are checked before substrings. For example, a URL ending ".m3u8" gives m3u8; one
     * with "hls" in its path gives m3u8; one ending ".mp4" gives null, so the type is taken from
     * the URI.
     */
    private static String getStreamType(String url) {
        String extension = null;
        if (url.endsWith(".m3u8")) {
            extension = "m3u8";
        } else if (url.endsWith("mpd")) {
            extension = "mpd";
        } else if (url.contains("hls")) {
            extension = "m3u8";
        } else if (url.contains("dash")) {
            extension = "mpd";
        }

        return extension;
    }

    private MediaSource buildMediaSource(Uri uri, String overrideExtension, Handler handler,
                                         MediaSourceEventListener eventListener) {
        // An explicit extension takes priority over the URI. When getStreamType returns null, the
        // type is inferred from the URI itself. Types other than DASH, HLS and other throw
        // IllegalStateException.
        int type = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(uri)
                : Util.inferContentType("." + overrideExtension);
        switch (type) {
            case C.TYPE_DASH:
                // Media chunks use the metered factory, while the manifest uses a new unmetered
                // one.
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory), createMeteredDataSourceFactory(false))
                        .createMediaSource(uri, handler, eventListener);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(uri, handler, eventListener);
            case C.TYPE_OTHER: // progressive
                return new ExtractorMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(uri, handler, eventListener);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Order matters here. playWhenReady and both positions are read before player.release() runs, and
     * the player is nulled afterwards. The next preparePlayer then restores the same play or pause
     * state, and shouldPrepare can build a fresh player.
     */
    private void releasePlayer() {
        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(new Exception());

        // Any registered loading task is unregistered and dropped whether or not a player exists.
        if (loadingTask != null) {
            loadingTask.unregister();
            loadingTask = null;
        }

        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            savePlaybackPosition();
            // Snapshots content and buffered positions for reportVideoExit, which may run after
            // this release.
            updatePlaybackPosition();

            player.release();
            player = null;
            trackSelector = null;
            trackSelectionHelper = null;
            eventLogger = null;
            // The view stays hidden until the next preparePlayer.
            playerView.setVisibility(View.GONE);
        }
    }

    private void savePlaybackPosition() {
        resumeWindow = player.getCurrentWindowIndex();
        // A negative position is clamped to 0 before it is saved.
        resumePosition = Math.max(0L, player.getCurrentPosition());
    }

    private void clearSavedPosition() {
        // Unset values make haveResumePosition false, so preparePlayer skips the seek.
        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    private DataSource.Factory createMeteredDataSourceFactory(boolean enable) {
        // true attaches the shared bandwidth meter; false passes null.
        return createDataSourceFactory(enable ? bandwidthMeter : null);
    }
    //endregion


    private void updateReloadView() {
        // After an error the overlay shows its content state; otherwise it is hidden.
        if (reloadNeeded) {
            reloadLayout.showContent();
            reloadLayout.setVisibility(View.VISIBLE);
        } else {
            reloadLayout.setVisibility(View.GONE);
        }
    }

    private void showAppBar() {
        appBarLayout.setVisibility(View.VISIBLE);
    }

    private void showToast(String message) {
        // Uses the application context, and shows the message string as passed.
        Toast.makeText(getContext().getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }


    private class PlayerEventListener extends Player.DefaultEventListener {
        private boolean playStarted = false;

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Only the first READY seen by this listener sends videoPlay.
            if (playbackState == Player.STATE_READY && !playStarted) {
                Event e = Analytics.createEvent(Analytics.AnalyticsEvent.videoPlay);
                Map<String, Object> params = e.getParams();
                Analytics.putParam(params, "videoID", feedItem.getId());
                params.put("videoSource", "VideoUp");
                TrackingUtil.track(e);

                playStarted = true;
            }

            if (playbackState == Player.STATE_READY) {
                // The thumbnail is hidden once frames are ready; setUserVisibleHint shows it again
                // when the page is hidden.
                thumbnail.setVisibility(View.GONE);
            }

            // IDLE shows the retry content, BUFFERING the spinner, and READY or ENDED hide the
            // overlay.
            if (playbackState == Player.STATE_IDLE) {
                reloadLayout.showContent();
                reloadLayout.setVisibility(View.VISIBLE);
            } else if (playbackState == Player.STATE_BUFFERING) {
                reloadLayout.showLoading();
                reloadLayout.setVisibility(View.VISIBLE);
            } else {
                reloadLayout.setVisibility(View.GONE);
            }

            if (playbackState == Player.STATE_ENDED) {
                // Replay: a second later, if the page is still resumed, ready and visible, the
                // same player is prepared again with no seek, so the video starts over.
                resetPosition = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        prepareIfVisible();
                    }
                }, 1000L);
                playCount++;
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // While in the error state, each discontinuity updates the saved position so a retry
            // resumes there.
            if (reloadNeeded) {
                savePlaybackPosition();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            Event event = Analytics.createEvent(Analytics.AnalyticsEvent.videoError);
            Map<String, Object> params = event.getParams();
            Analytics.putParam(params, "videoID", feedItem.getId());
            params.put("videoSource", "VideoUp");
            TrackingUtil.track(event);

            String errorString = null;
            // Only decoder initialization failures produce a toast; every other error shows none.
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    if (decoderInitializationException.decoderName == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = "error_querying_decoders";
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString = "error_no_secure_decoder";
                        } else {
                            errorString = "error_no_decoder";
                        }
                    } else {
                        errorString = "error_instantiating_decoder";
                    }
                }
            }
            if (errorString != null) {
                showToast(errorString);
            }
            // Set before branching so updateReloadView shows retry and discontinuities keep
            // saving.
            reloadNeeded = true;
            if (isBehindLiveWindow(e)) {
                // A saved position inside an expired live window cannot be resumed, so it is
                // dropped before preparing the existing player again.
                clearSavedPosition();
                prepareIfVisible();
            } else {
                // The position is saved for onReload, and the retry overlay and app bar are shown.
                savePlaybackPosition();
                updateReloadView();
                showAppBar();
            }
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // Compared by identity, so support is checked once per new track group array.
            if (trackGroups != lastTrackGroups) {
                MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (trackInfo != null) {
                    if (trackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_VIDEO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToast("error_unsupported_video");
                    }
                    if (trackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_AUDIO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToast("error_unsupported_audio");
                    }
                }
                lastTrackGroups = trackGroups;
            }
        }
    }

    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        // Only source errors are searched; the cause chain is walked until a
        // BehindLiveWindowException is found or it ends.
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    @Override
    public void onReload() {
        // The retry reuses the player kept after the error and seeks to the saved position, unless
        // it was cleared.
        reloadLayout.showLoading();
        reloadLayout.setVisibility(View.VISIBLE);
        Event event = Analytics.createEvent(Analytics.AnalyticsEvent.videoRetryClicked);
        Map<String, Object> params = event.getParams();
        Analytics.putParam(params, "videoID", feedItem.getId());
        params.put("videoSource", "VideoUp");
        TrackingUtil.track(event);
        prepareIfVisible();
    }

    private void updatePlaybackPosition() {
        // Without a player the previous snapshot is kept.
        if (player != null) {
            bufferedPosition = player.getBufferedPosition();
            contentPosition = player.getContentPosition();
        }
    }

    private void reportVideoExit() {
        Event event = Analytics.createEvent(Analytics.AnalyticsEvent.videoDetailExit);
        Map<String, Object> params = event.getParams();
        Analytics.putParam(params, "videoID", feedItem.getId());
        params.put("videoSource", "VideoUp");
        long currentTime = System.currentTimeMillis();
        // Milliseconds since the last onResume.
        params.put("resumeTime", currentTime - resumeStartTime);
        // Example: buffered 10000 ms, played to the end twice and content at 3000 ms gives 10000 *
        // 2 + 3000 = 23000.
        params.put("playingTime", bufferedPosition * playCount + contentPosition);
        params.put("playTimes", playCount);
        params.put("likeScreen", likeClicks);
        TrackingUtil.track(event);
    }

    private boolean shouldShowSlideHint() {
        // Shown only if never shown before and the stored page-show count is at least 2; that
        // count is not written here.
        return !PrefsHelper.getBoolean(getContext(), "slide_hint_shown", false)
                && PrefsHelper.getInt(getContext(), "player_page_show_times", 0) >= 2;
    }

    private void showSlideHint() {
        // Added at most once per fragment, and the preference is written at once so later pages
        // and launches skip it.
        if (!slideHintVisible) {
            slideHint = new SlideHintView(getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Placed 45 dp up, centered horizontally above the description text.
            layoutParams.bottomMargin = DensityUtils.dpToPx(45.0F);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.desc);
            slideHint.setLayoutParams(layoutParams);
            RelativeLayout textLayout = findView(R.id.text_layout);
            textLayout.addView(slideHint);
            slideHintVisible = true;
            PrefsHelper.putBoolean(getContext(), "slide_hint_shown", true);
        }
    }

    public void hideSlideHint() {
        // Only hidden, not removed from its parent; the host can call this too.
        if (slideHintVisible) {
            slideHint.setVisibility(View.GONE);
            slideHintVisible = false;
        }
    }


    //region data source and cache

    /**
     * Returns a new DataSource factory.
     *
     * @param newBandwidthMeter Bandwidth meter to attach to the new DataSource factory, or null.
     * @return A new DataSource factory.
     */
    public DataSource.Factory createDataSourceFactory(DefaultBandwidthMeter newBandwidthMeter) {
        // The default factory reads local URIs itself and sends network URIs to the caching HTTP
        // factory.
        return new DefaultDataSourceFactory(getContext().getApplicationContext(), newBandwidthMeter,
                createCachedDataSourceFactory(newBandwidthMeter));
    }

    private DataSource.Factory createCachedDataSourceFactory(DefaultBandwidthMeter newBandwidthMeter) {
        DefaultHttpDataSourceFactory httpFactory = new DefaultHttpDataSourceFactory("welvilor", newBandwidthMeter);
        return new CachingDataSourceFactory(getContext().getApplicationContext(), httpFactory);
    }
    //endregion

    static {
        // Runs at class load, before any instance installs the manager as the default.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

}
