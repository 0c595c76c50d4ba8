/*
 * Marker type for a banner host; it declares no methods.
 */
package com.prirovik.ads.core.banner;

public interface BannerHost {
}
