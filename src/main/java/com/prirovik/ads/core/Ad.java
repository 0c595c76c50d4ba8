/*
 * Contract for a loadable ad: identity, load and reset, readiness, and callbacks.
 */
package com.prirovik.ads.core;

public interface Ad {
    String getId();

    String getAdType();

    void load();

    void reset();

    boolean isLoading();

    boolean isReady();

    <T extends Ad> void setListener(AdListener<T> listener);
}
