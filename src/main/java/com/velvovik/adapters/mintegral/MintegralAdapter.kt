/*
 * Exposes Mintegral as a header-bidding network. fetchAdBid turns a bid request into a
 * MintegralBidAd built with common bid parameters for the placement and the unit. The rewarded
 * load returns a MintegralRewardedAd for the unit id, which then loads from the winning bid's
 * token. Initialization reports success without touching the SDK.
 */
package com.velvovik.adapters.mintegral

import com.mbridge.msdk.mbbid.out.BidManager
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.AdapterInitRequest
import com.velvovik.mediation.core.BidRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.mediation.core.MediationBid
import com.velvovik.mediation.core.RtbAdapter
import com.velvovik.mediation.core.SdkVersionInfo

/**
 * Mintegral (network 23): header bids for a unit and its placement (the unit's "placement"
 * setting); the bid that wins stores the placement for the content load, a rewarded video.
 */
object MintegralAdapter : SdkVersionInfo(), RtbAdapter {
    override fun getSDKVersion(): String = "1.0.0"

    override val adapterVersion: String = "1.0.0.0"

    override val activityClass: Class<*> = BidManager::class.java

    override fun initAds(request: AdapterInitRequest) {
        request.onSuccess()
    }

    override fun fetchAdBid(request: BidRequest): MediationBid {
        // The placement from the request's "placement" setting is used twice: once inside the bid
        // parameters and once passed to the bid ad.
        val placementId = request.getString("placement")
        return MintegralBidAd(request, CommonBidRequestParams(placementId, request.unitId), placementId)
    }

    override fun loadAd(request: MediationRewardedAdRequest): AdLoadResult = MintegralRewardedAd(request.unitId)
}
