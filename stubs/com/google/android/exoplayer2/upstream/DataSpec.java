// Stand-in for ExoPlayer (a media player, not served here): what to read of a URI: from position, length bytes (-1 to the end).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public final class DataSpec {
    public final Uri uri;
    public final long position;
    public final long length;

    public DataSpec(Uri uri, long position, long length) {
        this.uri = uri;
        this.position = position;
        this.length = length;
    }

    public DataSpec subrange(long offset) {
        return new DataSpec(uri, position + offset, length == -1 ? -1 : length - offset);
    }

    @Override
    public String toString() {
        return "DataSpec[" + uri + ", " + position + ", " + length + "]";
    }
}
