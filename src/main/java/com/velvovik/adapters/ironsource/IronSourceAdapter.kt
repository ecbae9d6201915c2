/*
 * Chooses the ironSource banner path by unit id. An empty id gives an ad of ironSource's own
 * mediation, and any other id goes through DemandOnlyBannerAdapter's instance registry.
 * Interstitials always use the LevelPlay adapter with the request, and initialization only reports
 * success.
 */
package com.velvovik.adapters.ironsource

import com.ironsource.mediationsdk.IronSource
import com.velvovik.adapters.ironsource.core.IronSourceBannerAdapter
import com.velvovik.adapters.ironsource.core.IronSourceInterstitialAdapter
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.AdapterInitRequest
import com.velvovik.mediation.core.BannerRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.SdkVersionInfo

/**
 * IronSource / LevelPlay (network 14): interstitials of a LevelPlay unit; banners of ironSource's
 * own mediation when the unit names no instance, else the demand-only banner of that instance.
 */
object IronSourceAdapter : SdkVersionInfo() {
    override fun getSDKVersion(): String = "1.0.0"

    override val adapterVersion: String = "1.0.0.0"

    override val activityClass: Class<*> = IronSource::class.java

    override fun initAds(request: AdapterInitRequest) {
        request.onSuccess()
    }

    /**
     * For example, a unit id of "5" gives createAdInstance("5") cast to AdLoadResult, while an
     * empty id gives a new IronSourceBannerAdapter.
     */
    override fun loadAd(request: BannerRequest): AdLoadResult =
        if (request.unitId.isEmpty()) IronSourceBannerAdapter()
        else DemandOnlyBannerAdapter.createAdInstance(request.unitId) as AdLoadResult

    override fun loadAd(request: MediationInterstitialAdRequest): AdLoadResult = IronSourceInterstitialAdapter(request)
}
