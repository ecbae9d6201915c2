/*
 * Forwards Google fullscreen, paid and reward events for one mediation ad to its AdEventListener.
 * The rewarded and app open wrappers each create one per show call.
 */
package com.velvovik.adapters.google

import com.velvovik.mediation.api.AdEventListener
import com.velvovik.mediation.core.MediationBaseAd
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import ads.AdError

internal class GoogleFullScreenListener(
    private val listener: AdEventListener,
    private val ad: MediationBaseAd
) : FullScreenContentCallback(), OnPaidEventListener, OnUserEarnedRewardListener {

    override fun onAdClicked() {
        listener.onAdClicked(ad)
    }

    override fun onAdDismissedFullScreenContent() {
        if (ad.isAdManagerUnit()) {
            listener.onAdLoaded(ad)
        }
        listener.onAdDismissed(ad)
    }

    override fun onAdFailedToShowFullScreenContent(error: com.google.android.gms.ads.AdError) {
        // Show codes 1 and 2 become INTERNAL_ERROR and 3 becomes AdError(13). Any other code keeps
        // its message.
        val showError = when (error.code) {
            1, 2 -> AdError.INTERNAL_ERROR
            3 -> AdError(13)
            else -> AdError(0, error.message)
        }
        listener.onAdFailed(ad, showError)
    }

    override fun onAdImpression() {
        ad.reportImpression()
    }

    override fun onAdShowedFullScreenContent() {
        listener.onAdShown(ad)
    }

    override fun onPaidEvent(value: AdValue) {
        // trackPaid runs first, so costPerMille and revenuePrecision are already set when the
        // listener hears of the impression.
        ad.trackPaid(value)
        listener.onAdImpression(ad)
    }

    override fun onUserEarnedReward(item: RewardItem) {
        listener.onAdRewarded(ad)
    }
}
