// Stand-in for ExoPlayer (a media player, not served here): the metadata output.
package com.google.android.exoplayer2.metadata;

public interface MetadataOutput {
}
