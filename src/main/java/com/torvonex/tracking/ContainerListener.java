/*
 * Receives the Tag Manager container holder loaded during setup.
 */
package com.torvonex.tracking;

public interface ContainerListener {
    void onContainerReady(com.google.android.gms.tagmanager.ContainerHolder container);
}
