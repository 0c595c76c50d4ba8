// Stand-in for ExoPlayer (a media player, not served here): a track selector that keeps, per renderer, whether it is
// disabled and which override applies, with the tracks the player mapped to its renderers.
package com.google.android.exoplayer2.trackselection;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class MappingTrackSelector {
    private final SparseBooleanArray rendererDisabled = new SparseBooleanArray();
    private final SparseArray<SelectionOverride> overrides = new SparseArray<>();

    public final boolean getRendererDisabled(int rendererIndex) {
        return rendererDisabled.get(rendererIndex);
    }

    /**
     * Only records the flag; the library also triggers a new track selection.
     */
    public final void setRendererDisabled(int rendererIndex, boolean disabled) {
        rendererDisabled.put(rendererIndex, disabled);
    }

    /**
     * groups is ignored here, so the override is keyed by renderer only; the library keys it by
     * renderer and groups, so an override set for other groups is not returned there.
     */
    public final SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
        return overrides.get(rendererIndex);
    }

    public final void setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
        overrides.put(rendererIndex, override);
    }

    public final void clearSelectionOverrides(int rendererIndex) {
        overrides.remove(rendererIndex);
    }

    /** The tracks mapped to each renderer. */
    public static final class MappedTrackInfo {
        public static final int RENDERER_SUPPORT_NO_TRACKS = 0;
        public static final int RENDERER_SUPPORT_UNSUPPORTED_TRACKS = 1;
        public static final int RENDERER_SUPPORT_PLAYABLE_TRACKS = 3;

        public final int length;
        private final int[] rendererTypes;
        private final TrackGroupArray[] trackGroups;

        public MappedTrackInfo(int[] rendererTypes, TrackGroupArray[] trackGroups) {
            this.rendererTypes = rendererTypes;
            this.trackGroups = trackGroups;
            this.length = trackGroups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }

        /** Whether a group's tracks can be switched between while playing: not in the stand-in. */
        public int getAdaptiveSupport(int rendererIndex, int groupIndex, boolean includeCapabilitiesExceeded) {
            return RendererCapabilities.ADAPTIVE_NOT_SUPPORTED;
        }

        /** Every mapped track is handled. */
        public int getTrackFormatSupport(int rendererIndex, int groupIndex, int trackIndex) {
            return RendererCapabilities.FORMAT_HANDLED;
        }

        /** Playable when a renderer of the type has tracks, else none. */
        public int getTrackTypeRendererSupport(int trackType) {
            for (int i = 0; i < length; i++) {
                if (rendererTypes[i] == trackType && trackGroups[i].length > 0) {
                    return RENDERER_SUPPORT_PLAYABLE_TRACKS;
                }
            }
            return RENDERER_SUPPORT_NO_TRACKS;
        }
    }

    /** The tracks chosen in one group of a renderer. */
    public static final class SelectionOverride {
        public final TrackSelection.Factory factory;
        public final int groupIndex;
        public final int[] tracks;
        public final int length;

        public SelectionOverride(TrackSelection.Factory factory, int groupIndex, int... tracks) {
            this.factory = factory;
            this.groupIndex = groupIndex;
            this.tracks = tracks;
            this.length = tracks.length;
        }

        public boolean containsTrack(int track) {
            for (int t : tracks) {
                if (t == track) {
                    return true;
                }
            }
            return false;
        }
    }
}
