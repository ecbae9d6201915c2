/*
 * Wraps a loaded Pangle rewarded ad as a mediation fullscreen ad. show registers this object for
 * the SDK's interaction events and shows the ad on the activity taken from the listener's context
 * service. Clicks, shows, dismissals and earned rewards are then forwarded to the base class
 * listener. A failed reward is not reported.
 */
package com.velvovik.adapters.pangle

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.velvovik.mediation.api.AdEventListener
import com.velvovik.mediation.core.FullscreenAd
import com.velvovik.mediation.core.MediationBaseAd

class PangleRewardedAd(
    view: PAGRewardedAd,
    placementId: String
): MediationBaseAd(24, placementId), FullscreenAd, PAGRewardedAdInteractionListener {

    private val rewardedAd = view

    override fun show(listener: AdEventListener) {
        // The interaction listener is set before show, so the first shown event is not missed.
        rewardedAd.setAdInteractionListener(this)
        rewardedAd.show(listener.getContextService().activity)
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

    override fun onUserEarnedReward(item: PAGRewardItem?) {
        listener?.onAdRewarded(this)
    }

    override fun onUserEarnedRewardFail(code: Int, message: String?) { }
}
