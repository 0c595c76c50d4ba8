// Stand-in for ExoPlayer (a media player, not served here): the player's event interfaces.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;

public interface v {
    /** The player's event listener. */
    interface b {
        /** The play flag or the state changed: 1 idle, 2 buffering, 3 ready, 4 ended. */
        void a(boolean playWhenReady, int playbackState);

        /** The position jumped. */
        void b(int reason);

        void a(ExoPlaybackException error);

        void a(TrackGroupArray trackGroups, com.google.android.exoplayer2.c.h trackSelections);
    }

    /** A listener with empty methods. */
    abstract class a_2 implements b {
        @Override
        public void a(boolean playWhenReady, int playbackState) {
        }

        @Override
        public void b(int reason) {
        }

        @Override
        public void a(ExoPlaybackException error) {
        }

        @Override
        public void a(TrackGroupArray trackGroups, com.google.android.exoplayer2.c.h trackSelections) {
        }
    }
}
