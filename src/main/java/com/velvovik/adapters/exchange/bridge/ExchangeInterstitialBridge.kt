/*
 * Wraps an exchange bid as a fullscreen interstitial or rewarded ad. The constructor fills an
 * ExchangeConfig from the request format, the bid's vast flag and the request timeout. load
 * registers this object as the view listener and starts loading, and onViewLoaded or onViewError
 * answers the stored request once. show uses the same vast flag to choose the VAST or interstitial
 * path. Later view events go to the base ad's listener: readiness as loaded, clicks, and
 * completion.
 */
package com.velvovik.adapters.exchange.bridge

import com.velvovik.adapters.exchange.api.data.ExchangeAdType
import com.velvovik.adapters.exchange.api.exceptions.ExchangeException
import com.velvovik.adapters.exchange.api.rendering.ExchangeInterstitialView
import com.velvovik.adapters.exchange.configuration.ExchangeConfig
import com.velvovik.adapters.exchange.rendering.bidding.ExchangeBid
import com.velvovik.adapters.exchange.rendering.bidding.ExchangeInterstitialListener
import com.velvovik.adapters.exchange.rendering.models.ExchangeInterstitialModel
import com.velvovik.mediation.api.AdEventListener
import com.velvovik.mediation.core.FullscreenAd
import com.velvovik.mediation.core.MediaAdOptions
import com.velvovik.mediation.core.MediationBaseAd
import com.velvovik.mediation.core.BackgroundAdLoader
import com.velvovik.mediation.core.MediationRequest
import com.velvovik.sdk.AdFormat

internal class ExchangeInterstitialBridge @Throws(ExchangeException::class) constructor(
    request: MediaAdOptions,
    private val bid: ExchangeBid
) : MediationBaseAd(), FullscreenAd, BackgroundAdLoader, ExchangeInterstitialListener {

    private val interstitialView = ExchangeInterstitialView(request.getContext())
    private val config = ExchangeConfig()
    /**
     * Request awaiting its load result. It is set in load and cleared by the first of onViewLoaded
     * or onViewError, so only one of them reaches it.
     */
    private var callback: MediaAdOptions? = null

    override fun onViewReady(view: ExchangeInterstitialView) {
        // Tells the display listener the ad is loaded, unlike onViewLoaded, which answers the load
        // request.
        listener?.onAdLoaded(this)
    }

    override fun onViewHidden(view: ExchangeInterstitialView) {
        // no-op
    }

    override fun onViewError(view: ExchangeInterstitialView, fail: ExchangeException) {
        callback?.let { ExchangeBridgeUtils.reportLoss(it, fail) }
        callback = null
    }

    /**
     * A rewarded ad's reward is reported before dismissal, on completion.
     */
    override fun onViewCompleted(view: ExchangeInterstitialView) {
        if (config.isRewarded) listener?.onAdRewarded(this)
        listener?.onAdDismissed(this)
    }

    override fun onViewLoaded(view: ExchangeInterstitialView, model: ExchangeInterstitialModel) {
        callback?.onAdLoaded(this)
        callback = null
    }

    override fun onViewDismissed(view: ExchangeInterstitialView) {
        // no-op
    }

    override fun onViewClicked(view: ExchangeInterstitialView) {
        listener?.onAdClicked(this)
    }

    init {
        // Only the REWARDED format sets isRewarded, which decides whether onViewCompleted reports
        // a reward.
        config.isRewarded = request.format == AdFormat.REWARDED
        config.adType =
            if (bid.vast) ExchangeAdType.VAST else ExchangeAdType.INTERSTITIAL
        config.timeout = request.timeout
    }

    override fun load(request: MediationRequest) {
        callback = request.asScreenRequest()
        // The listener is registered before loadAd so that this load's callbacks reach this
        // object.
        interstitialView.setInterstitialViewListener(this)
        interstitialView.pubBackGroundOpacity = 1.0f
        interstitialView.loadAd(config, bid)
        // When success request load will be called from onViewLoaded
    }

    override fun show(listener: AdEventListener) {
        // Without an activity for this ad, show returns and nothing is displayed.
        val activity = listener.getActivityForAd(this) ?: return
        interstitialView.host.activity = activity
        val params = interstitialView.renderer.params()
        params.isVast = bid.vast
        params.timeout = config.timeout.toLong()

        if (bid.vast) {
            interstitialView.showVast(activity, config)
        } else {
            interstitialView.showInterstitial(activity)
        }
    }

    override fun destroy() {
        super.destroy()
        interstitialView.destroy()
    }
}
