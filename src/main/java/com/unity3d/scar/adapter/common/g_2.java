package com.unity3d.scar.adapter.common;

/**
 * Listener for a banner ad's events.
 */
public interface g_2 {
}
