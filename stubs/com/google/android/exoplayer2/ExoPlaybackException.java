// Stand-in for ExoPlayer (a media player, not served here): a playback error with its type (source or renderer).
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;

    public final int type;

    public ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    /** The source error. */
    public IOException getSourceException() {
        // Neither getter checks type here, unlike the library, which asserts the matching type.
        return (IOException) getCause();
    }

    /** The renderer error. */
    public Exception getRendererException() {
        return (Exception) getCause();
    }
}
