/*
 * Loads a rewarded ad through RewardedAd.load, with this object as callback. The stored screen
 * request gets either a GoogleRewardedAd with its unit id or the error from toCASError.
 */
package com.velvovik.adapters.google

import com.velvovik.mediation.core.MediaAdOptions
import com.velvovik.mediation.core.BackgroundAdLoader
import com.velvovik.mediation.core.MediationRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

internal class GoogleRewardedLoader : RewardedAdLoadCallback(), BackgroundAdLoader {

    /**
     * Set by load and read by both callbacks; onAdLoaded drops the ad while it is null.
     */
    private var callback: MediaAdOptions? = null

    override fun load(request: MediationRequest) {
        callback = request.asScreenRequest()

        RewardedAd.load(
            request.getContext(),
            request.unitId,
            buildRequest(request, request.format),
            this
        )
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        callback?.onLoadFailed(error.toCASError())
    }

    override fun onAdLoaded(ad: RewardedAd) {
        val callback = callback ?: return
        callback.onAdLoaded(GoogleRewardedAd(ad, callback.unitId))
    }
}
