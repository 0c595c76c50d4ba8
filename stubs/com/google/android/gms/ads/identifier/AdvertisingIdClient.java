// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): the advertising id, which this stand-in does not have.
package com.google.android.gms.ads.identifier;

import android.content.Context;

public class AdvertisingIdClient {
    /**
     * Never blocks or throws, unlike the SDK, which refuses the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info();
    }

    public static class Info {
        public String getId() {
            return null;
        }
    }
}
