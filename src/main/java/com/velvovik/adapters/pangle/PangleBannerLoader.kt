/*
 * Loads a Pangle banner for a mediation request on top of the shared Pangle loader. The size comes
 * from createBannerSize in PangleUtils, and the bid response string goes into the SDK request. The
 * SDK's load result flows through the base listener, which wraps it in a PangleBannerAd with
 * createAd and delivers it as a banner.
 */
package com.velvovik.adapters.pangle

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest
import com.velvovik.mediation.core.MediationRequest

class PangleBannerLoader(placementId: String): PangleBaseLoader<PAGBannerAd, PangleBannerAd>(placementId),
    PAGBannerAdLoadListener {

    override fun load(request: MediationRequest) {
        super.load(request)
        val size = request.asBannerRequest().createBannerSize()
        val pagRequest = PAGBannerRequest(size)
        pagRequest.adString = request.bidResponse
        PAGBannerAd.loadAd(unitId, pagRequest, this)
    }

    override fun createAd(ad: PAGBannerAd): PangleBannerAd {
        return PangleBannerAd(ad, unitId)
    }

    override fun notifyLoaded(request: MediationRequest, ad: PangleBannerAd) {
        request.asBannerRequest().onAdLoaded(ad)
    }
}
