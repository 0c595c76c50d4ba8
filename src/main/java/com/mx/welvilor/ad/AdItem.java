/*
 * Feed entry whose serial comes from a static counter starting at 1000000.
 */
package com.mx.welvilor.ad;

import com.mx.welvilor.data.Feed;

public class AdItem extends Feed {
    private static int nextId = 1000000;
    public AdItem() {
        serial = nextId++;
    }
}
