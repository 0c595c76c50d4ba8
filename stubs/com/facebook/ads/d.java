// Stand-in for the Facebook Audience Network SDK (an ad service, not served here): the ad listener.
package com.facebook.ads;

public interface d {
    /** Failed with the error. */
    void a(a_2 ad, c error);

    /** Loaded. */
    void a(a_2 ad);

    /** Clicked. */
    void b(a_2 ad);

    /** Impression logged. */
    void c(a_2 ad);
}
