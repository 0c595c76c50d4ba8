// Stand-in for ExoPlayer (a media player, not served here): a track's format.
package com.google.android.exoplayer2;

/**
 * Seven fields and a public constructor, where ExoPlayer uses static factories.
 */
public final class Format {
    public final String id;
    public final String sampleMimeType;
    public final int width;
    public final int height;
    public final int bitrate;
    public final int channelCount;
    public final String language;

    public Format(String id, String sampleMimeType, int width, int height, int bitrate, int channelCount,
            String language) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.channelCount = channelCount;
        this.language = language;
    }
}
