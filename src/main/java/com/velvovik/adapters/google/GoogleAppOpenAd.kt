/*
 * Wraps a loaded AppOpenAd as a fullscreen mediation ad. The constructor records the unit, source
 * and response ids. show attaches a new GoogleFullScreenListener as content and paid callback,
 * then shows in immersive mode.
 */
package com.velvovik.adapters.google

import com.velvovik.mediation.api.AdEventListener
import com.velvovik.mediation.core.FullscreenAd
import com.velvovik.mediation.core.MediationBaseAd
import com.google.android.gms.ads.appopen.AppOpenAd

internal class GoogleAppOpenAd(
    private val appOpenAd: AppOpenAd,
    unitId: String
) : MediationBaseAd(), FullscreenAd {

    init {
        this.unitId = unitId
        sourceId = if (isAdManagerUnit()) 30 else 0
        creativeId = appOpenAd.responseInfo.responseId
    }

    override fun show(listener: AdEventListener) {
        // With no activity, show returns before any callback is attached.
        val activity = listener.getActivityForAd(this) ?: return
        val callback = GoogleFullScreenListener(listener, this)
        appOpenAd.fullScreenContentCallback = callback
        appOpenAd.onPaidEventListener = callback
        appOpenAd.setImmersiveMode(true)
        appOpenAd.show(activity)
    }

    override fun destroy() {
        super.destroy()

        appOpenAd.fullScreenContentCallback = null
    }
}
