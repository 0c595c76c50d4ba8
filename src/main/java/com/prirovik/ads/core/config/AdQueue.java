package com.prirovik.ads.core.config;

import com.prirovik.ads.core.Ad;

/**
 * Linked list of {@link AdNode}
 */

public class AdQueue<T extends Ad> {

    // Linked list
    private AdNode<T> head;
    /**
     * Last node of the list; null exactly when head is null.
     */
    private AdNode<T> tail;

    /**
     * @return The head of the list
     */
    public AdNode<T> getHead() {
        return head;
    }

    /**
     * Returns the first ad from the list, which is ready to show.
     *
     * @return ad ready to show
     */
    public T getReady() {
        // Scans in insertion order, so the earliest ready node wins; null when the list is empty
        // or nothing is ready.
        AdNode<T> current = head;
        T ad = null;
        while (current != null) {
            if (current.ad.isReady()) {
                ad = current.ad;
                break;
            }
            current = current.next;
        }
        return ad;
    }

    /**
     * @return true, if this queue has any pending ad
     */
    public boolean hasPending() {
        boolean hasPending = false;
        AdNode<T> current = head;
        while (current != null) {
            if (current.ad.isLoading()) {
                hasPending = true;
                break;
            }
            current = current.next;
        }
        return hasPending;
    }

    /**
     * @return true, if this list has any ad ready to show
     */
    public boolean hasReady() {
        boolean hasReady = false;
        AdNode<T> current = head;
        while (current != null) {
            if (current.ad.isReady()) {
                hasReady = true;
                break;
            }
            current = current.next;
        }
        return hasReady;
    }

    /**
     * Clears all adNode in this queue
     */
    public void clear() {
        // Detaching listeners stops ads that finish later from reporting through dropped nodes;
        // the nodes' next links are left untouched.
        AdNode<T> current = head;
        while (current != null) {
            current.setListener(null);
            current = current.next;
        }
        tail = null;
        head = null;
    }

    /**
     * Adds an {@link AdNode} to this list
     *
     * @param node The {@link AdNode} to be added
     */
    protected void enqueue(AdNode<T> node) {
        // Clearing next stops a node that was linked before from dragging its old successors into
        // this list.
        node.next = null;
        if (head == null) {
            head = node;
            tail = head;
        } else {
            tail.next = node;
            tail = node;
        }
    }
}
