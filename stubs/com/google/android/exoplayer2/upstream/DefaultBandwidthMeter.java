// Stand-in for ExoPlayer (a media player, not served here): the bandwidth meter, which the stand-in does not use.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {
}
