/*
 * Rewarded adapter built on the SDK's incentivized interstitial. A load without a bid response
 * preloads its own instance, while bid loads go through the base adapter. Showing reuses the
 * preloaded instance, or creates one for the ad already loaded. The adapter passes itself as every
 * listener, so the end of playback decides the reward and the hide callback delivers it.
 */
package com.velvovik.adapters.applovin

import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.velvovik.adapters.applovin.core.CoreAdapterRegistry
import com.velvovik.mediation.api.AdEventListener
import com.velvovik.mediation.core.MediationRequest
import ads.AdError

class AppLovinRewardedAdapter(zone: String) : AppLovinAdapterBase(zone),
    AppLovinAdRewardListener, AppLovinAdVideoPlaybackListener {

    private var rewardedAd: AppLovinIncentivizedInterstitial? = null
    /**
     * Set from the last playback end and read when the ad is hidden. The reward-validation
     * callbacks below never change it.
     */
    private var rewardGranted = false

    override fun adHidden(ad: AppLovinAd?) {
        if (rewardGranted) {
            listener?.onAdRewarded(this)
        }
        // Called after the reward check, so the reward is reported before the base handles the
        // hide.
        super.adHidden(ad)
    }

    override fun videoPlaybackBegan(ad: AppLovinAd?) {}

    override fun load(request: MediationRequest) {
        if (request.bidResponse != null) {
            super.load(request)
            return
        }

        this.request = request
        // The !! throws if the registry holds no SDK yet, so the SDK must be set up before a
        // non-bid load.
        val sdk = CoreAdapterRegistry.getSdk()!!
        AppLovinIncentivizedInterstitial(unitId, sdk)
            .also { rewardedAd = it }.preload(this)
    }

    override fun destroy() {
        super.destroy()
        rewardedAd = null
    }

    override fun show(listener: AdEventListener) {
        val ad = appLovinAd
        // A null ad means nothing is loaded. It is reported as NOT_READY without touching
        // rewardedAd.
        if (ad == null) {
            listener.onAdFailed(this, AdError.NOT_READY)
        } else {
            // Reset so that a completed playback from an earlier show cannot reward this one.
            rewardGranted = false
            // A preloaded instance shows its own ad, so no ad is passed to it
            rewardedAd?.show(null as AppLovinAd?, this, this, this, this)
                ?: AppLovinIncentivizedInterstitial(unitId)
                    .also { rewardedAd = it }.show(ad, this, this, this, this)
        }
    }

    override fun validationRequestFailed(ad: AppLovinAd?, errorCode: Int) {}

    override fun userRewardRejected(ad: AppLovinAd?, response: Map<String, String>?) {}

    override fun userRewardVerified(ad: AppLovinAd?, response: Map<String, String>?) {}

    override fun userOverQuota(ad: AppLovinAd?, response: Map<String, String>?) {}

    override fun videoPlaybackEnded(
        ad: AppLovinAd?,
        finalVideoPercentViewed: Double,
        wasCompletePlayback: Boolean
    ) {
        // A partial view, e.g. 80 percent, stores false, so no reward is reported on hide.
        rewardGranted = wasCompletePlayback
    }
}
