// Stand-in for ExoPlayer (a media player, not served here): a live position that has left the window.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public final class BehindLiveWindowException extends IOException {
}
