/*
 * Loads a Pangle rewarded ad for a mediation request on top of the shared Pangle loader. load adds
 * the user id as SDK extra info when one is set, and passes the bid response as the ad string. The
 * SDK result returns through the base listener, which wraps it with createAd and reports it as a
 * screen ad.
 */
package com.velvovik.adapters.pangle

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest
import com.velvovik.mediation.core.MediationRequest
import settings.CasSettingsHolder

class PangleRewardedLoader(placementId: String): PangleBaseLoader<PAGRewardedAd, PangleRewardedAd>(placementId),
    PAGRewardedAdLoadListener {

    override fun load(request: MediationRequest) {
        // super.load stores the request first, because the load callbacks complete it.
        super.load(request)
        val pagRequest = PAGRewardedRequest()
        val userID = CasSettingsHolder.userData.userId
        // Without a user id, the extra info is left unset rather than sent without a value.
        if (userID != null) {
            pagRequest.extraInfo = hashMapOf<String, Any>("user_id" to userID)
        }
        pagRequest.adString = request.bidResponse
        PAGRewardedAd.loadAd(unitId, pagRequest, this)
    }

    override fun createAd(ad: PAGRewardedAd): PangleRewardedAd {
        return PangleRewardedAd(ad, unitId)
    }

    override fun notifyLoaded(request: MediationRequest, ad: PangleRewardedAd) {
        request.asScreenRequest().onAdLoaded(ad)
    }
}
