/*
 * Collects a Pangle bidding token for a mediation request. requestBiddingToken applies user data
 * and builds the SDK bidding request from the request's unit id, its adx id parameter and, for
 * banner formats, the banner size. The SDK then calls onBiddingTokenCollected, which passes the
 * token to the request or fails the request when no token came back.
 */
package com.velvovik.adapters.pangle

import ads.AdError
import com.bytedance.sdk.openadsdk.api.bidding.PAGBiddingRequest
import com.bytedance.sdk.openadsdk.api.init.BiddingTokenCallback
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.velvovik.mediation.core.MediationRequest

class PangleBiddingTokenCollector(
    request: MediationRequest
): BiddingTokenCallback {

    private val adRequest = request

    override fun onBiddingTokenCollected(token: String?) {
        if (token != null) {
            adRequest.onSuccess(token)
        } else {
            adRequest.onLoadFailed(AdError(0))
        }
    }

    fun requestBiddingToken() {
        adRequest.applyUserData()
        val request = PAGBiddingRequest()
        request.slotId = adRequest.unitId
        request.adxId = adRequest.getString("pag_adx_id")
        // Only banner-type formats set a banner size; other formats leave it unset.
        if (adRequest.format.isBannerType) {
            request.bannerSize = adRequest.asBannerRequest().createBannerSize()
        }
        PAGSdk.getBiddingToken(adRequest.getContext(), request, this)
    }
}
