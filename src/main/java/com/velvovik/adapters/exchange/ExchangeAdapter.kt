/*
 * Connects the exchange to the mediation core without any SDK. Initialization and signal
 * collection succeed at once, with an empty signal. Every load builds an ExchangeBid from the
 * request's bid response and the width and height stored on the request. It then hands the bid and
 * the request to a banner bridge, or to one full-screen bridge that interstitial and rewarded ads
 * share.
 */
package com.velvovik.adapters.exchange

import com.velvovik.adapters.exchange.api.rendering.ExchangeInterstitialView
import com.velvovik.adapters.exchange.bridge.ExchangeBannerBridge
import com.velvovik.adapters.exchange.bridge.ExchangeInterstitialBridge
import com.velvovik.adapters.exchange.rendering.bidding.ExchangeBid
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.AdapterInitRequest
import com.velvovik.mediation.core.BannerRequest
import com.velvovik.mediation.core.MediaAdOptions
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.mediation.core.SdkVersionInfo

/**
 * The SDK's own exchange (network 8): renders the markup of a won exchange bid, whose size the
 * auction stored as "cas_exchange_w"/"cas_exchange_h".
 */
object ExchangeAdapter : SdkVersionInfo() {
    override fun getSDKVersion(): String = "1.0.0"

    override val adapterVersion: String = "1.0.0.0"

    override val activityClass: Class<*> = ExchangeInterstitialView::class.java

    override fun initAds(request: AdapterInitRequest) {
        request.onSuccess()
    }

    /** The exchange's own bid request carries what it needs: no signals to collect. */
    override fun collectSignals(request: MediationRequest) = request.onSuccess("")

    /**
     * A missing bid response becomes an empty string and a missing size key becomes 0, so a bid
     * object is always built. For example, a request holding only cas_exchange_w 320 gives width
     * 320 and height 0.
     */
    private fun bidOf(request: MediationRequest) = ExchangeBid(
        request.bidResponse.orEmpty(),
        request.getInt("cas_exchange_w", 0),
        request.getInt("cas_exchange_h", 0)
    )

    override fun loadAd(request: BannerRequest): AdLoadResult = ExchangeBannerBridge(request, bidOf(request))

    override fun loadAd(request: MediationInterstitialAdRequest): AdLoadResult = fullscreen(request)

    override fun loadAd(request: MediationRewardedAdRequest): AdLoadResult = fullscreen(request)

    /**
     * Interstitial and rewarded requests both arrive here as MediaAdOptions, so both formats
     * render through the same interstitial bridge.
     */
    private fun fullscreen(request: MediaAdOptions): AdLoadResult = ExchangeInterstitialBridge(request, bidOf(request))
}
