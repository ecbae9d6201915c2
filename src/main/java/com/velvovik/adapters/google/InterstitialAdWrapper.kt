/*
 * Wraps a loaded Google interstitial as a fullscreen mediation ad. show gets an activity from the
 * listener and attaches a GoogleFullScreenListener for content and paid callbacks. It then shows
 * the ad in immersive mode. destroy detaches the content callback after the base cleanup.
 */
package com.velvovik.adapters.google

import com.velvovik.mediation.api.AdEventListener
import com.velvovik.mediation.core.FullscreenAd
import com.velvovik.mediation.core.MediationBaseAd
import com.google.android.gms.ads.interstitial.InterstitialAd

internal class InterstitialAdWrapper(
    ad: InterstitialAd,
    unitId: String
) : MediationBaseAd(), FullscreenAd {

    private var interstitialAd: InterstitialAd = ad

    init {
        this.unitId = unitId
        sourceId = if (isAdManagerUnit()) 30 else 0
        creativeId = interstitialAd.responseInfo.responseId
    }

    override fun show(listener: AdEventListener) {
        // Without an activity, nothing is attached or shown.
        val activity = listener.getActivityForAd(this) ?: return

        val fullScreenListener = GoogleFullScreenListener(listener, this)
        interstitialAd.fullScreenContentCallback = fullScreenListener
        interstitialAd.onPaidEventListener = fullScreenListener
        interstitialAd.setImmersiveMode(true)
        interstitialAd.show(activity)
    }

    override fun destroy() {
        super.destroy()
        interstitialAd.fullScreenContentCallback = null
    }
}
