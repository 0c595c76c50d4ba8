/*
 * Computes MD5 digests and renders them as lowercase hex or Base64. Each thread gets its own
 * MessageDigest through a ThreadLocal, because a digest holds state between update and digest.
 */
package com.pelnetec.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    /**
     * initialValue runs once per thread, on that thread's first get().
     */
    private static final ThreadLocal<MessageDigest> digestHolder = new ThreadLocal<MessageDigest>() {
        @Override
        protected MessageDigest initialValue() {
            return createDigest();
        }

        protected synchronized MessageDigest createDigest() {
            try {
                return MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                // this should never occur on Android
                throw new RuntimeException(e);
            }
        }
    };

    public static byte[] md5(byte[] input) {
        return md5(input, 0, input.length);
    }

    public static byte[] md5(byte[] input, int offset, int length) {
        MessageDigest md = digestHolder.get();
        // digest() also resets the instance, so the next call on this thread starts clean.
        md.update(input, offset, length);
        return md.digest();
    }

    public static String md5Hex(String input) {
        try {
            // Encoding as UTF-8 makes the hash independent of the platform's default charset.
            return md5Hex(input.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // this should never occur on Android
            throw new RuntimeException(e);
        }
    }

    public static String md5Hex(byte[] input) {
        return md5Hex(input, 0, input.length);
    }

    public static String md5Hex(byte[] input, int offset, int length) {
        byte[] hash = md5(input, offset, length);
        return toHex(hash);
    }

    public static String md5Base64(byte[] input){
        // NO_WRAP keeps the output on one line with no trailing newline.
        return Base64.encodeToString(md5(input), Base64.NO_WRAP);
    }

    public static String toHex(byte[] input){
        StringBuilder sb = new StringBuilder();
        for (int i = 0, length = input.length; i < length; i++) {
            byte b = input[i];
            // A negative byte formats as its unsigned value, so (byte)-1 gives "ff". A 16-byte MD5
            // therefore gives 32 characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
