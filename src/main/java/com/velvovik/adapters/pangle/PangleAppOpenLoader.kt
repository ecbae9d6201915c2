/*
 * Loads a Pangle app open ad for a mediation request on top of the shared Pangle loader. load
 * configures the SDK and passes the request's bid response as the ad string. The SDK answers
 * through the base class listener, which wraps the result with createAd and delivers it as a
 * screen ad through notifyLoaded.
 */
package com.velvovik.adapters.pangle

import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdLoadListener
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenRequest
import com.velvovik.mediation.core.MediationRequest

class PangleAppOpenLoader(placementId: String): PangleBaseLoader<PAGAppOpenAd, PangleAppOpenAd>(
    placementId
), PAGAppOpenAdLoadListener {

    override fun load(request: MediationRequest) {
        // super.load stores the request first, because the load callbacks complete it.
        super.load(request)
        val iconId = request.getContext().applicationInfo.icon
        // Only a positive icon resource id is passed to the SDK; zero means the application
        // declares no icon resource.
        if (iconId > 0) PAGConfig.setAppIconId(iconId)
        val pagRequest = PAGAppOpenRequest()
        pagRequest.setTimeout(8000)
        // The bid response held by the request becomes the ad string the SDK loads from.
        pagRequest.setAdString(request.bidResponse)
        PAGAppOpenAd.loadAd(unitId, pagRequest, this)
    }

    override fun createAd(ad: PAGAppOpenAd): PangleAppOpenAd {
        return PangleAppOpenAd(ad, unitId)
    }

    override fun notifyLoaded(request: MediationRequest, ad: PangleAppOpenAd) {
        request.asScreenRequest().onAdLoaded(ad)
    }
}
