package com.pelnetec;

/**
 * What ListenerRegistry keeps: a listener of the bridge, known by its registration alone.
 */
public interface Listener {
}
