package com.velvovik.adapters.pangle

import ads.AdError2
import com.bytedance.sdk.openadsdk.api.bidding.PAGBiddingRequest
import com.bytedance.sdk.openadsdk.api.init.BiddingTokenCallback
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.velvovik.mediation.core.BiddingRequest

class PangleBiddingTokenCollector(
    request: BiddingRequest
): BiddingTokenCallback {

    private val adRequest = request

    override fun onBiddingTokenCollected(token: String?) {
        // A null token fails the request with code 0.
        if (token != null) {
            adRequest.onSuccess(token)
        } else {
            adRequest.fail(AdError2(0))
        }
    }

    fun requestBiddingToken() {
        // User data is applied before the token is fetched.
        adRequest.applyUserData()
        val request = PAGBiddingRequest()
        request.slotId = adRequest.unitId
        request.adxId = adRequest.getStringParameter("pag_adx_id")
        if (adRequest.format.isBanner()) {
            // A banner size is only attached for banner formats, built by the same rules the
            // banner loader uses.
            request.bannerSize = adRequest.bannerRequest.createBannerSize()
        }
        PAGSdk.getBiddingToken(adRequest.context, request, this)
    }
}
