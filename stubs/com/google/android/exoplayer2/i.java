// Stand-in for ExoPlayer (a media player, not served here): the player factory.
package com.google.android.exoplayer2;

public final class i {
    public static ac a(g renderersFactory, com.google.android.exoplayer2.c.c trackSelector) {
        return new ac(renderersFactory, trackSelector);
    }
}
