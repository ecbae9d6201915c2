/*
 * Wraps a loaded RewardedAd as a fullscreen mediation ad, recording the unit, source and response
 * ids at construction.
 */
package com.velvovik.adapters.google

import com.velvovik.mediation.api.AdEventListener
import com.velvovik.mediation.core.FullscreenAd
import com.velvovik.mediation.core.MediationBaseAd
import com.google.android.gms.ads.rewarded.RewardedAd

internal class GoogleRewardedAd(
    private val rewardedAd: RewardedAd,
    unitId: String
) : MediationBaseAd(), FullscreenAd {

    init {
        this.unitId = unitId
        sourceId = if (isAdManagerUnit()) 30 else 0
        creativeId = rewardedAd.responseInfo.responseId
    }

    override fun show(listener: AdEventListener) {
        val activity = listener.getActivityForAd(this) ?: return
        val callback = GoogleFullScreenListener(listener, this)
        rewardedAd.fullScreenContentCallback = callback
        rewardedAd.onPaidEventListener = callback
        rewardedAd.setImmersiveMode(true)
        // One listener object serves as content, paid and reward callback, so onUserEarnedReward
        // reports the reward to the display listener.
        rewardedAd.show(activity, callback)
    }

    override fun destroy() {
        super.destroy()

        rewardedAd.fullScreenContentCallback = null
    }
}
