// Stand-in for ExoPlayer (a media player, not served here): the decoder renderer's errors.
package com.google.android.exoplayer2.mediacodec;

public abstract class MediaCodecRenderer {
    public static class DecoderInitializationException extends Exception {
        /** Whether a secure decoder was needed. */
        public final boolean secureDecoderRequired;
        /** The decoder's name, or null when none was found. */
        public final String decoderName;

        public DecoderInitializationException(String message, Throwable cause, boolean secureDecoderRequired,
                String decoderName) {
            super(message, cause);
            this.secureDecoderRequired = secureDecoderRequired;
            this.decoderName = decoderName;
        }
    }
}
