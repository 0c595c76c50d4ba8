/*
 * Reads an input stream to its end in 8192-byte chunks, either into a byte array or into any
 * output stream. readBytes calls copy, which allocates the chunk buffer and hands it to
 * copyWithBuffer. None of the methods close the input stream, so the caller must close it.
 */
package com.mx.ad;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {

    public static byte[] readBytes(final InputStream in) throws IOException {
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream(8192);
        try {
            copy(in, buffer);
            return buffer.toByteArray();
        } finally {
            // Closing a ByteArrayOutputStream has no effect, and toByteArray has already copied
            // the bytes out.
            buffer.close();
        }
    }

    public static void copy(final InputStream in, final OutputStream out) throws IOException {
        copyWithBuffer(in, out, new byte[8192]);
    }

    public static void copyWithBuffer(final InputStream in, final OutputStream out, final byte[] buffer) throws IOException {
        int read;
        // Loops until read returns -1 at end of stream; each pass writes only the count just read,
        // so a final short read of 100 bytes writes exactly 100.
        while ((read = in.read(buffer)) >= 0) {
            out.write(buffer, 0, read);
        }
    }
}
