/*
 * Replaces the base encryption. Each call makes a random UUID string as the AES seed, encrypts the
 * data with it, and stores the seed in key, encrypted with RSA under the given public key, so
 * every upload gets its own seed.
 */
package com.torvonex.tracking.bean;

import com.torvonex.tracking.crypto.AesCipher;
import com.torvonex.tracking.crypto.RsaCipher;

import java.util.UUID;

/**
 * The body for a server with a public key: the data is encrypted with a fresh AES seed, and the
 * seed with the server's RSA key.
 */
public class TrackingBodyRSA extends TrackingBody {
    public String key;

    @Override
    public void setRawData(byte[] raw, boolean debug, String publicKey) throws Exception {
        String seed = UUID.randomUUID().toString();
        data = AesCipher.encryptBytes(raw, seed);
        // The seed is encrypted as its UTF-8 bytes.
        key = RsaCipher.encryptRsaBase64(seed.getBytes("utf-8"), publicKey);
    }
}
