/*
 * Encrypts bytes with an RSA public key that is given as Base64 of an X.509 encoding, using the
 * "BC" provider. parsePublicKey decodes the key, encryptRsa uses it, and encryptRsaBase64 returns
 * the result as Base64 without line breaks. Every failure surfaces as a RuntimeException.
 */
package com.torvonex.tracking.crypto;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaCipher {

    public static String encryptRsaBase64(byte[] msg, String publicKey) {
        byte[] buffer = encryptRsa(msg, publicKey);
        return new String(Base64.encode(buffer, Base64.NO_WRAP));
    }

    public static byte[] encryptRsa(byte[] msg, String publicKey) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding", "BC");
            cipher.init(Cipher.ENCRYPT_MODE, parsePublicKey(publicKey));
            // With PKCS1 padding one call accepts a message at most 11 bytes shorter than the
            // modulus, so a 2048-bit key takes at most 245 bytes.
            return cipher.doFinal(msg);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static PublicKey parsePublicKey(String publicKey) {
        try {
            byte[] buffer = Base64.decode(publicKey.getBytes("UTF-8"),
                    Base64.NO_WRAP);
            KeySpec keySpec = new X509EncodedKeySpec(buffer);
            return KeyFactory.getInstance("RSA", "BC").generatePublic(keySpec);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
