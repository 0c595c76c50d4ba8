// Stand-in for ExoPlayer (a media player, not served here): the player. It renders nothing. On prepare it opens the
// media source's DataSource through its factory and reads the stream on a worker thread,
// reporting buffering, ready once data flows (with a video and an audio track named from the
// URI) and ended at the end of the stream; a failed read is a source error (type 0). Events
// reach the listeners on the main looper.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.f;
import com.google.android.exoplayer2.source.m;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ac {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<v.b> listeners = new CopyOnWriteArrayList<>();
    private final int[] rendererTypes;
    private final com.google.android.exoplayer2.c.c trackSelector;
    private boolean playWhenReady;
    private int state = 1;
    private Loader loader;
    private long readyAt;
    private long startPosition;

    ac(g renderersFactory, com.google.android.exoplayer2.c.c trackSelector) {
        this.rendererTypes = renderersFactory.rendererTypes;
        this.trackSelector = trackSelector;
    }

    public void a(v.b listener) {
        listeners.add(listener);
    }

    public void a(com.google.android.exoplayer2.metadata.e output) {
    }

    public void a(com.google.android.exoplayer2.audio.d listener) {
    }

    public void a(com.google.android.exoplayer2.d.h listener) {
    }

    public void a(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean d() {
        return playWhenReady;
    }

    public int c(int rendererIndex) {
        return rendererTypes[rendererIndex];
    }

    public void a(m mediaSource, boolean resetPosition, boolean resetState) {
        stopLoading();
        if (resetPosition) {
            startPosition = 0;
        }
        List<m> sources = mediaSource instanceof f ? Arrays.asList(((f) mediaSource).sources)
                : Arrays.asList(mediaSource);
        setState(2);
        loader = new Loader(sources);
        loader.start();
    }

    public void a(int windowIndex, long positionMs) {
        startPosition = positionMs;
    }

    public int l() {
        return 0;
    }

    public long t() {
        return state == 3 ? startPosition + SystemClock.elapsedRealtime() - readyAt : startPosition;
    }

    public long o() {
        return t();
    }

    public long p() {
        return t();
    }

    public void j() {
        stopLoading();
        listeners.clear();
        state = 1;
    }

    private void stopLoading() {
        if (loader != null) {
            loader.cancelled = true;
            loader.interrupt();
            loader = null;
        }
    }

    private void setState(int newState) {
        if (newState == 3) {
            readyAt = SystemClock.elapsedRealtime();
        } else if (state == 3) {
            startPosition = t();
        }
        state = newState;
        for (v.b listener : listeners) {
            listener.a(playWhenReady, newState);
        }
    }

    private void onTracks(m source) {
        String path = source.uri.getLastPathSegment();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        String container = dot < 0 ? "mp4" : path.substring(dot + 1).toLowerCase();
        TrackGroupArray video = new TrackGroupArray(new TrackGroup(
                new Format("video", "video/" + container, -1, -1, -1, -1, null)));
        TrackGroupArray audio = new TrackGroupArray(new TrackGroup(
                new Format("audio", "audio/" + container, -1, -1, -1, 2, null)));
        trackSelector.onTracksMapped(new MappingTrackSelector.MappedTrackInfo(rendererTypes,
                new TrackGroupArray[]{video, audio}));
        for (v.b listener : listeners) {
            listener.a(video, new com.google.android.exoplayer2.c.h());
        }
    }

    private final class Loader extends Thread {
        private final List<m> sources;
        volatile boolean cancelled;

        Loader(List<m> sources) {
            super("StandInPlayer");
            this.sources = sources;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[16 * 1024];
            try {
                for (final m source : sources) {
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
                                        setState(3);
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
                        setState(4);
                    }
                });
            } catch (final IOException e) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        ExoPlaybackException error = new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE, e);
                        for (v.b listener : listeners) {
                            listener.a(error);
                        }
                        setState(1);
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
