// Stand-in for ExoPlayer (a media player, not served here): the renderers factory. The stand-in has a video and an audio renderer and renders nothing.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    final int[] rendererTypes = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO};

    /**
     * All three arguments are ignored, unlike in the library.
     */
    public DefaultRenderersFactory(Context context, Object drmSessionManager, int extensionRendererMode) {
    }
}
