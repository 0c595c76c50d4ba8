/*
 * Reads an input stream to its end in 1 KB chunks and decodes the collected bytes with the given
 * charset name; the stream is closed even if reading fails.
 */
package com.prirovik.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
    public static String readToString(InputStream iStream, String encoding) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        try {
            while ((len = iStream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
        } finally {
            iStream.close();
        }
        buffer = baos.toByteArray();
        baos.close();
        return new String(buffer,encoding);
    }
}
