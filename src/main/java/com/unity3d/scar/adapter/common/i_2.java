package com.unity3d.scar.adapter.common;

/**
 * Listener for a rewarded ad's events.
 */
public interface i_2 {
}
