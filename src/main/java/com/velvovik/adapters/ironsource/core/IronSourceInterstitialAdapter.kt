/*
 * Wraps a LevelPlay interstitial as a full-screen mediation ad. Constructing the adapter creates
 * the SDK ad from the options' unit id and starts loading at once. The options object is kept only
 * until the first load result, which it receives, and is then dropped. Each callback carrying ad
 * info stores its auction id for later impression data, and show-time events go to listener.
 */
package com.velvovik.adapters.ironsource.core

import com.velvovik.adapters.ironsource.applyAdInfo
import com.velvovik.adapters.ironsource.applyImpressionData
import com.velvovik.adapters.ironsource.fromLevelPlayError
import com.velvovik.mediation.api.AdEventListener
import com.velvovik.mediation.core.FullscreenAd
import com.velvovik.mediation.core.MediaAdOptions
import com.velvovik.mediation.core.MediationBaseAd
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener
import ads.AdError

internal class IronSourceInterstitialAdapter(request: MediaAdOptions) : MediationBaseAd(),
    FullscreenAd, LevelPlayInterstitialAdListener, LevelPlayImpressionDataListener {

    private var request: MediaAdOptions? = request
    private var auctionId: String = ""

    /**
     * A bid floor is set only when costPerMille is above zero, so 0.0 or less gives an empty
     * config.
     */
    private val interstitialAd: LevelPlayInterstitialAd = LevelPlayInterstitialAd(request.unitId,
        if (request.costPerMille > 0.0)
            LevelPlayInterstitialAd.Config.Builder().setBidFloor(request.costPerMille).build()
        else
            LevelPlayInterstitialAd.Config.empty()
    ).apply {
        setListener(this@IronSourceInterstitialAdapter)
        loadAd()
    }

    override fun show(listener: AdEventListener) {
        if (interstitialAd.isAdReady()) {
            // Showing needs an activity from the listener; if none is given, the method returns at
            // once. The impression listener is added just before showing and removed in destroy.
            val activity = listener.getActivityForAd(this) ?: return
            LevelPlay.addImpressionDataListener(this)
            interstitialAd.setListener(this)
            interstitialAd.showAd(activity)
        } else listener.onAdFailedToShow(this, AdError.NOT_READY)
    }

    override fun destroy() {
        super.destroy()
        LevelPlay.removeImpressionDataListener(this)
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        auctionId = adInfo.auctionId
        applyAdInfo(adInfo, request)
        request?.onAdLoaded(this)
        request = null
    }

    /**
     * Later info updates refresh the ad's values with no request attached.
     */
    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
        auctionId = adInfo.auctionId
        applyAdInfo(adInfo, null)
    }

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        request?.onLoadFailed(error.fromLevelPlayError())
        request = null
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        auctionId = adInfo.auctionId
        applyAdInfo(adInfo, null)
        listener?.onAdShown(this)
    }

    override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
        listener?.onAdFailedToShow(this, error.fromLevelPlayError())
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        listener?.onAdClicked(this)
    }

    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
        listener?.onAdDismissed(this)
    }

    override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
        applyImpressionData(impressionData, auctionId)
    }
}
