/*
 * Wraps one Ad as a node in AdQueue's singly linked list and relays that ad's events upward. The
 * constructor makes the node the ad's own listener. Each ad callback is then forwarded to the
 * node's listener with the node as sender and the ad argument unchanged, so the receiver can tell
 * which node fired. After AdQueue.clear() sets that listener to null, events are dropped.
 */
package com.prirovik.ads.core.config;

import com.prirovik.ads.core.Ad;
import com.prirovik.ads.core.AdListener;

/**
 * A util class to wrap an {@link Ad}.
 * It is designed as an element of {@link AdQueue}'s linked list.
 */
public class AdNode<T extends Ad> implements AdListener<T> {

    // Linked list
    public AdNode<T> next;

    // The ad wrapped
    public final T ad;

    /**
     * May be null; every relay checks it before calling.
     */
    private AdListener<AdNode<T>> listener;

    public AdNode(T ad, AdListener<AdNode<T>> listener) {
        this.ad = ad;
        this.listener = listener;
        this.ad.setListener(this);
    }

    public void setListener(AdListener<AdNode<T>> listener) {
        this.listener = listener;
    }

    /**
     * Config events from the ad are not forwarded.
     */
    @Override
    public void onConfigLoaded(T sender) {
    }

    @Override
    public void onAdLoaded(T sender, Ad ad) {
        if (listener != null) {
            listener.onAdLoaded(this, ad);
        }
    }

    @Override
    public void onAdFailedToLoad(T sender, Ad ad, int errorCode) {
        if (listener != null) {
            listener.onAdFailedToLoad(this, ad, errorCode);
        }
    }

    @Override
    public void onAdClosed(T sender, Ad ad) {
        if (listener != null) {
            listener.onAdClosed(this, ad);
        }
    }

    @Override
    public void onAdClicked(T sender, Ad ad) {
        if (listener != null) {
            listener.onAdClicked(this, ad);
        }
    }

    @Override
    public void onAdOpened(T sender, Ad ad) {
        if (listener != null) {
            listener.onAdOpened(this, ad);
        }
    }
}
