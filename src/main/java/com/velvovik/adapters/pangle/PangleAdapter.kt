/*
 * Initializes the Pangle SDK with the request's context and reports success at once, without
 * waiting for Pangle's own result, which is why isInitialized also checks PAGSdk.isInitSuccess.
 * Signals come from a bidding-token collector built around the request. Each format returns a new
 * loader for the unit id.
 */
package com.velvovik.adapters.pangle

import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.AdapterInitRequest
import com.velvovik.mediation.core.BannerRequest
import com.velvovik.mediation.core.MediationAppOpenAdRequest
import com.velvovik.mediation.core.MediationRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.mediation.core.SdkVersionInfo

/** Pangle (network 24): banner, rewarded and app open ads, by bid or floor, and bidding tokens. */
object PangleAdapter : SdkVersionInfo() {
    override fun getSDKVersion(): String = "1.0.0"

    override val adapterVersion: String = "1.0.0.0"

    override val activityClass: Class<*> = PAGSdk::class.java

    override fun initAds(request: AdapterInitRequest) {
        PAGSdk.init(request.getContext())
        request.onSuccess()
    }

    /**
     * Both conditions must hold, so the adapter reads as not initialized, even when its base state
     * is ready, until Pangle's own initialization has succeeded.
     */
    override fun isInitialized(): Boolean = super.isInitialized() && PAGSdk.isInitSuccess()

    override fun collectSignals(request: MediationRequest) {
        PangleBiddingTokenCollector(request).requestBiddingToken()
    }

    override fun loadAd(request: BannerRequest): AdLoadResult = PangleBannerLoader(request.unitId)

    override fun loadAd(request: MediationRewardedAdRequest): AdLoadResult = PangleRewardedLoader(request.unitId)

    override fun loadAd(request: MediationAppOpenAdRequest): AdLoadResult = PangleAppOpenLoader(request.unitId)
}
