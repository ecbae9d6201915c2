/*
 * Callback for fullscreen load outcomes: the ad type with either the loaded ad or a failure
 * message.
 */
package com.velvovik.internal.content.screen

import ads.AdType

/** Hears the loads of the fullscreen units of a manager. */
interface AdContentCallback {
    fun onAdLoaded(type: AdType, ad: Any)
    fun onAdFailedToLoad(type: AdType, message: String)
}
