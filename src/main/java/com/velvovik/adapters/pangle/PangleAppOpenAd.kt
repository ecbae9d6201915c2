/*
 * Wraps a loaded Pangle app open ad under source 24 and the placement id. show registers this
 * object as the ad's interaction listener, then shows the ad in the activity of the listener's
 * context service. Pangle's show, click and dismiss callbacks then go to the ad's stored listener.
 */
package com.velvovik.adapters.pangle

import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdInteractionListener
import com.velvovik.mediation.api.AdEventListener
import com.velvovik.mediation.core.FullscreenAd
import com.velvovik.mediation.core.MediationBaseAd

class PangleAppOpenAd(
    ad: PAGAppOpenAd,
    placementId: String
): MediationBaseAd(24, placementId), FullscreenAd, PAGAppOpenAdInteractionListener {

    private val appOpenAd = ad

    override fun show(listener: AdEventListener) {
        // As for rewarded ads, the interaction listener is attached just before show.
        appOpenAd.setAdInteractionListener(this)
        appOpenAd.show(listener.getContextService().activity)
    }

    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    override fun onAdDismissed() {
        listener?.onAdDismissed(this)
    }

    override fun onAdShowed() {
        listener?.onAdShown(this)
    }
}
