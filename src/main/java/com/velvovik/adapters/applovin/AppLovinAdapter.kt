/*
 * Registers AppLovin with the mediation core. Initialization stores the SDK instance for the
 * request's context in CoreAdapterRegistry and reports success at once. Each load call returns a
 * new ad object for the request's unit id and starts no network work itself.
 */
package com.velvovik.adapters.applovin

import com.applovin.sdk.AppLovinSdk
import com.velvovik.adapters.applovin.core.AppLovinBannerAd
import com.velvovik.adapters.applovin.core.CoreAdapterRegistry
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.AdapterInitRequest
import com.velvovik.mediation.core.BannerRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.mediation.core.SdkVersionInfo

/**
 * AppLovin (network 5): MAX banners of a unit, and rewarded ads of a zone. Initialization makes
 * the SDK instance that the loaders and the MAX bridge share.
 */
object AppLovinAdapter : SdkVersionInfo() {
    override fun getSDKVersion(): String = "1.0.0"

    override val adapterVersion: String = "1.0.0.0"

    override val activityClass: Class<*> = AppLovinSdk::class.java

    override fun initAds(request: AdapterInitRequest) {
        // Must run before any load, because AppLovinAdapterBase.load fetches its SDK from this
        // registry and returns without loading when it finds none.
        CoreAdapterRegistry.setSdk(AppLovinSdk.getInstance(request.getContext()))
        request.onSuccess()
    }

    override fun loadAd(request: BannerRequest): AdLoadResult = AppLovinBannerAd(request.unitId)

    override fun loadAd(request: MediationRewardedAdRequest): AdLoadResult = AppLovinRewardedAdapter(request.unitId)
}
