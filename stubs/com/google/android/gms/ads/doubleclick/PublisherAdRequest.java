// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): the publisher ad request and its builder.
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {
    public static class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
