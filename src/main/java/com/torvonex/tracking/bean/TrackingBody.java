/*
 * Holds the upload body fields. init stamps ts with the current time in milliseconds, and
 * setRawData stores the AES encryption of the raw bytes under the key passed in.
 */
package com.torvonex.tracking.bean;

import com.torvonex.tracking.crypto.AesCipher;

/**
 * The uploaded body: the send time, whether the data is gzipped, and the data encrypted with
 * AES under the key derived from ts.
 */
public class TrackingBody {
    public String ts;
    public boolean gzip;
    public String data;

    public void init() {
        ts = String.valueOf(System.currentTimeMillis());
    }

    public void setGzip(boolean gzip) {
        this.gzip = gzip;
    }

    public void setRawData(byte[] raw, boolean debug, String key) throws Exception {
        data = AesCipher.encryptBytes(raw, key);
    }
}
