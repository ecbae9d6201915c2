/*
 * Wraps a loaded Yandex rewarded ad as a fullscreen mediation ad and passes on the Yandex SDK's
 * show events, including the reward. show gets an activity through the given listener, registers
 * this object with the SDK, and then shows the ad. Each callback is forwarded to the inherited
 * listener, and impressions go through YandexAdHelper.
 */
package com.velvovik.adapters.yandex

import com.velvovik.mediation.api.AdEventListener
import com.velvovik.mediation.core.FullscreenAd
import com.velvovik.mediation.core.MediationBaseAd
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener

internal class YandexRewardedAd(
    private val ad: RewardedAd
) : MediationBaseAd(), FullscreenAd, RewardedAdEventListener {

    override fun show(listener: AdEventListener) {
        // If no activity is available, the ad is not shown and no event is reported.
        val activity = listener.getActivityForAd(this) ?: return
        ad.setAdEventListener(this)
        ad.show(activity)
    }

    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    override fun onAdDismissed() {
        listener?.onAdDismissed(this)
    }

    override fun onAdFailedToShow(adError: AdError) {
        // Show errors are reported with code 0 and the Yandex description.
        listener?.onAdFailedToShow(this, ads.AdError(0, adError.description))
    }

    override fun onAdImpression(impressionData: ImpressionData?) {
        YandexAdHelper.notifyImpression(this, impressionData)
    }

    override fun onAdShown() {
        listener?.onAdShown(this)
    }

    override fun onRewarded(reward: Reward) {
        // Only the fact that a reward was earned is forwarded. The Reward object's contents are
        // not passed on.
        listener?.onAdRewarded(this)
    }
}
