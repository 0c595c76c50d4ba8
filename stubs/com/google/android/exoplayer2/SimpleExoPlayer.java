// Stand-in for ExoPlayer (a media player, not served here): the player. It renders nothing. On prepare it opens the
// media source's DataSource through its factory and reads the stream on a worker thread,
// reporting buffering, ready once data flows (with a video and an audio track named from the
// URI) and ended at the end of the stream; a failed read is a source error. Events
// reach the listeners on the main looper.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final int[] rendererTypes;
    private final DefaultTrackSelector trackSelector;
    private boolean playWhenReady;
    private int state = Player.STATE_IDLE;
    private Loader loader;
    private long readyAt;
    private long startPosition;

    SimpleExoPlayer(DefaultRenderersFactory renderersFactory, DefaultTrackSelector trackSelector) {
        this.rendererTypes = renderersFactory.rendererTypes;
        this.trackSelector = trackSelector;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /**
     * This method and the two setters below drop their argument; the library's player keeps these
     * outputs and calls them.
     */
    public void addMetadataOutput(MetadataOutput output) {
    }

    public void setAudioDebugListener(AudioRendererEventListener listener) {
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
    }

    /**
     * Only stores the flag and sends no event, while the library's player also tells listeners
     * through onPlayerStateChanged.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getRendererType(int rendererIndex) {
        return rendererTypes[rendererIndex];
    }

    /**
     * resetState is ignored here, unlike in the library.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        stopLoading();
        if (resetPosition) {
            startPosition = 0;
        }
        List<MediaSource> sources = mediaSource instanceof ConcatenatingMediaSource
                ? Arrays.asList(((ConcatenatingMediaSource) mediaSource).sources)
                : Arrays.asList(mediaSource);
        setState(Player.STATE_BUFFERING);
        loader = new Loader(sources);
        loader.start();
    }

    /**
     * Only records positionMs for later: windowIndex is ignored and reading does not move, while
     * the library jumps playback there and reports a discontinuity.
     */
    public void seekTo(int windowIndex, long positionMs) {
        startPosition = positionMs;
    }

    /**
     * Fixed at 0 even for concatenated sources, where the library gives the window that is
     * playing.
     */
    public int getCurrentWindowIndex() {
        return 0;
    }

    public long getCurrentPosition() {
        // Counts wall-clock time since ready, not media time: with a start of 5000 ms and ready
        // 2000 ms ago, it gives 7000.
        return state == Player.STATE_READY ? startPosition + SystemClock.elapsedRealtime() - readyAt : startPosition;
    }

    /**
     * Equals the play position here; the library reports how far media is loaded.
     */
    public long getBufferedPosition() {
        return getCurrentPosition();
    }

    public long getContentPosition() {
        return getCurrentPosition();
    }

    public void release() {
        stopLoading();
        listeners.clear();
        state = Player.STATE_IDLE;
    }

    private void stopLoading() {
        if (loader != null) {
            loader.cancelled = true;
            loader.interrupt();
            loader = null;
        }
    }

    private void setState(int newState) {
        if (newState == Player.STATE_READY) {
            readyAt = SystemClock.elapsedRealtime();
        } else if (state == Player.STATE_READY) {
            startPosition = getCurrentPosition();
        }
        state = newState;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, newState);
        }
    }

    private void onTracks(MediaSource source) {
        String path = source.uri.getLastPathSegment();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        String container = dot < 0 ? "mp4" : path.substring(dot + 1).toLowerCase();
        TrackGroupArray video = new TrackGroupArray(new TrackGroup(
                new Format("video", "video/" + container, -1, -1, -1, -1, null)));
        TrackGroupArray audio = new TrackGroupArray(new TrackGroup(
                new Format("audio", "audio/" + container, -1, -1, -1, 2, null)));
        trackSelector.onTracksMapped(new MappingTrackSelector.MappedTrackInfo(rendererTypes,
                new TrackGroupArray[]{video, audio}));
        for (Player.EventListener listener : listeners) {
            listener.onTracksChanged(video, new TrackSelectionArray());
        }
    }

    private final class Loader extends Thread {
        private final List<MediaSource> sources;
        volatile boolean cancelled;

        Loader(List<MediaSource> sources) {
            super("StandInPlayer");
            this.sources = sources;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[16 * 1024];
            try {
                for (final MediaSource source : sources) {
                    DataSource dataSource = source.dataSourceFactory.createDataSource();
                    try {
                        dataSource.open(new DataSpec(source.uri, 0, -1));
                        boolean flowing = false;
                        while (!cancelled) {
                            int read = dataSource.read(buffer, 0, buffer.length);
                            if (read == -1) {
                                break;
                            }
                            if (!flowing && read > 0) {
                                flowing = true;
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onTracks(source);
                                        setState(Player.STATE_READY);
                                    }
                                });
                            }
                        }
                    } finally {
                        dataSource.close();
                    }
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        setState(Player.STATE_ENDED);
                    }
                });
            } catch (final IOException e) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        ExoPlaybackException error = new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE, e);
                        for (Player.EventListener listener : listeners) {
                            listener.onPlayerError(error);
                        }
                        setState(Player.STATE_IDLE);
                    }
                });
            }
        }

        private void post(final Runnable runnable) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        runnable.run();
                    }
                }
            });
        }
    }
}
