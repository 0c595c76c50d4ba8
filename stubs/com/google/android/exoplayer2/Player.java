// Stand-in for ExoPlayer (a media player, not served here): the player's states and event interfaces.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /** The player's event listener. */
    interface EventListener {
        /** The play flag or the state changed. */
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        /** The position jumped. */
        void onPositionDiscontinuity(int reason);

        /**
         * The library's listener also has callbacks, such as timeline and loading changes, that
         * this stub leaves out.
         */
        void onPlayerError(ExoPlaybackException error);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);
    }

    /** A listener with empty methods. */
    abstract class DefaultEventListener implements EventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }
    }
}
