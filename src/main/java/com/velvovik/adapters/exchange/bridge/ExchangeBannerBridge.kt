/*
 * Wraps an exchange bid as a mediation banner. The constructor sizes an ExchangeAdView from the
 * bid, or from the requested banner size when the bid has none. load then starts the view's ad
 * load with this object as the bid listener. The first onLoaded or onFailed answers the stored
 * request, and the request field is cleared so later results reach nothing. createView reports
 * loaded to the display listener and returns the same view that load filled.
 */
package com.velvovik.adapters.exchange.bridge

import android.util.Size
import android.view.View
import android.view.ViewGroup
import com.velvovik.adapters.exchange.api.data.ExchangeAdType
import com.velvovik.adapters.exchange.api.exceptions.ExchangeException
import com.velvovik.adapters.exchange.api.rendering.ExchangeAdView
import com.velvovik.adapters.exchange.configuration.ExchangeConfig
import com.velvovik.adapters.exchange.rendering.bidding.ExchangeBid
import com.velvovik.adapters.exchange.rendering.bidding.ExchangeBidListener
import com.velvovik.adapters.exchange.rendering.utils.helpers.ExchangeSizeUtils
import com.velvovik.mediation.api.AdEventListener
import com.velvovik.mediation.core.BannerRequest
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBaseAd
import com.velvovik.mediation.core.BackgroundAdLoader
import com.velvovik.mediation.core.MediationRequest

internal class ExchangeBannerBridge(
    request: BannerRequest,
    private val bid: ExchangeBid
) : MediationBaseAd(), MediationBannerAd, BackgroundAdLoader, ExchangeBidListener {

    private val config = ExchangeConfig()
    private val adView = ExchangeAdView(request.getContext(), config)
    /**
     * Set by the constructor and again by load, and nulled by the first load result.
     */
    private var request: BannerRequest? = request

    override fun onClicked() {
        listener?.onAdClicked(this)
    }

    init {
        // Only a bid with both dimensions 0 takes the request size: a 0x0 bid for a 320x50 banner
        // becomes 320x50, while a 0x50 bid stays 0x50.
        if (bid.width == 0 && bid.height == 0) {
            bid.width = request.getBannerSize().width
            bid.height = request.getBannerSize().height
        }
        val context = request.getContext()
        // The layout params get the dpToPx values of the bid size, while config.size keeps the
        // unconverted bid values.
        val width = ExchangeSizeUtils.dpToPx(bid.width, context)
        val height = ExchangeSizeUtils.dpToPx(bid.height, context)
        adView.layoutParams = ViewGroup.LayoutParams(width, height)

        config.size = Size(bid.width, bid.height)
        config.adType = ExchangeAdType.BANNER
    }

    override fun createView(request: BannerRequest, listener: AdEventListener): View {
        listener.onAdLoaded(this)
        return adView
    }

    override fun load(request: MediationRequest) {
        // The request is stored before the load starts so that onLoaded or onFailed can answer it.
        // An activity, when the request has one, is handed to the view for video.
        this.request = request.asBannerRequest()

        request.getActivity()?.let { activity ->
            adView.setActivityForVideo(activity)
        }
        adView.loadAd(bid, this, null)
        // When success request load will be called from onLoaded
    }

    override fun onPrepared() {
        // no-op
    }

    override fun onLoaded() {
        request?.onAdLoaded(this)
        request = null
    }

    override fun onFailed(error: ExchangeException) {
        // The loss report may rewrite the request's loss URL before failing the request with a
        // mapped error.
        request?.let { ExchangeBridgeUtils.reportLoss(it, error) }
        request = null
    }

    override fun onRemoved() {
        // no-op
    }

    override fun destroy() {
        super.destroy()
        adView.destroy()
    }
}
