/*
 * Computes MD5 digests and renders them as uppercase hex; md5Of takes the string's bytes in the
 * platform default charset.
 */
package com.torvonex.tracking.crypto;

import java.security.MessageDigest;

public class Md5Util {

    public static String md5Of(String string) {
        return md5HexOf(string.getBytes());
    }

    private static String md5HexOf(byte[] s) {
        return toHex(md5(s));
    }

    public static byte[] md5(byte[] s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(s);
            byte[] messageDigest = digest.digest();
            return messageDigest;

        } catch (Exception e) {
            // Checked exceptions, such as a missing MD5 algorithm, are rethrown unchecked, so
            // callers need no try block.
            throw new RuntimeException(e);
        }
    }

    //二进制转十六进制
    public static String toHex(byte[] buffer) {
        char[] C = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
                'B', 'C', 'D', 'E', 'F'};
        char[] sC = new char[buffer.length * 2];
        int i = 0;
        for (byte b : buffer) {
            // Masking with 0xFF turns a signed byte such as -1 into 255, whose high and low
            // nibbles are both 15 and both map to 'F'.
            int tb = b & 0xFF;
            sC[i++] = C[tb >>> 4 & 15];
            sC[i++] = C[tb & 15];
        }
        return new String(sC);
    }
}
