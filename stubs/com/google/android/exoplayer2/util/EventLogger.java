// Stand-in for ExoPlayer (a media player, not served here): the event logger, which the stand-in leaves silent.
package com.google.android.exoplayer2.util;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

public class EventLogger extends Player.DefaultEventListener implements MetadataOutput, AudioRendererEventListener,
        VideoRendererEventListener, MediaSourceEventListener {
    /**
     * The track selector is ignored; ExoPlayer's logger reads it to log the selected tracks.
     */
    public EventLogger(MappingTrackSelector trackSelector) {
    }
}
