package com.unity3d.scar.adapter.common;

/**
 * Listener for a interstitial ad's events.
 */
public interface h_2 {
}
