// Stand-in for ExoPlayer (a media player, not served here): the event logger, which the stand-in leaves silent.
package com.google.android.exoplayer2.util;

import com.google.android.exoplayer2.v;

public class f extends v.a_2 implements com.google.android.exoplayer2.metadata.e, com.google.android.exoplayer2.audio.d,
        com.google.android.exoplayer2.d.h, com.google.android.exoplayer2.source.n {
    public f(com.google.android.exoplayer2.c.c trackSelector) {
    }
}
