/*
 * Encrypts and decrypts strings with AES under a key derived from a text seed, and carries the
 * ciphertext as lowercase hex. Both directions hash the seed's UTF-8 bytes with MD5 to get the key
 * bytes. encrypt turns the text into UTF-8 bytes and hands them to encryptBytes, whose ciphertext
 * goes through bytesToHex. decrypt first turns the hex back into bytes with hexToBytes and then
 * deciphers them.
 */
package com.torvonex.tracking.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    /***
     * 解密
     *
     * @param hexString
     *            密文
     * @param seed
     *            密钥
     * @return 解密字符串
     */
    public static String decrypt(String hexString, String seed)
            throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        byte[] seedBytes = seed.getBytes("utf-8");
        // MD5 always yields 16 bytes, so the key is AES-128 whatever the seed's length.
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(seedBytes);

        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] decryptResult = cipher.doFinal(hexToBytes(hexString));
        return new String(decryptResult);
    }

    /**
     * 加密
     *
     * @param string
     *            String 需要加密的字符串
     * @param seed
     *            String 密钥
     */
    public static String encrypt(String string, String seed)
            throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
        byte[] stringBytes = string.getBytes("utf-8");
        return encryptBytes(stringBytes, seed);
    }

    /**
     * 加密
     *
     * @param stringBytes
     *            byte[] 需要加密的字节
     * @param seed
     *            String 密钥
     */
    public static String encryptBytes(byte[] stringBytes, String seed) throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException,
            ShortBufferException {

        byte[] result;
        byte[] seedBytes = seed.getBytes("utf-8");
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(seedBytes);
        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
        // PKCS5 padding always adds at least one byte and fills up to the next multiple of 16, so
        // 5 input bytes give 16 bytes of ciphertext and 16 input bytes give 32.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // The buffer is sized before any data is processed; update writes from offset 0 and
        // doFinal appends at the offset update returned, and the whole buffer is then hex-encoded.
        result = new byte[cipher.getOutputSize(stringBytes.length)];

        int ctLength = cipher.update(stringBytes, 0, stringBytes.length, result, 0);
        ctLength += cipher.doFinal(result, ctLength);
        return bytesToHex(result);
    }

    public static byte[] hexToBytes(String hexString) {
        // Each byte takes two hex digits, and integer division drops an odd trailing digit, so
        // "abc" gives one byte.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        // A pair such as "ff" parses to 255, and byteValue narrows it to -1, which is the same bit
        // pattern.
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2),
                    16).byteValue();
        return result;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer();
        // 把数组每一字节换成16进制连成字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];

            // Java bytes are signed, so 0xff arrives as -1 and is shifted back to 255 here.
            if (digital < 0) {
                digital += 256;
            }
            // toHexString writes no leading zero, so 0x0a would become "a"; the padding keeps
            // every byte at two digits, which lets hexToBytes split the string evenly.
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString();
    }
}
