/*
 * Request object that a BidAd uses to fetch a bid and then load content from it. It serves banner,
 * native, fullscreen and bid requests at once. Each content result is routed into onContentLoaded.
 * createLoader picks between loading content, fetching a bid, and failing, depending on whether a
 * bid response is already set.
 */
package com.velvovik.internal.bidding

import ads.AdError
import com.velvovik.internal.content.banner.BannerAdRequest
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.MediationSettings
import com.velvovik.mediation.core.FullscreenAdRequest
import com.velvovik.mediation.core.SwitchableRequest
import com.velvovik.mediation.core.MainThreadAdLoader
import com.velvovik.mediation.core.BannerRequest
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.BidRequest
import com.velvovik.mediation.core.FullscreenAd
import com.velvovik.mediation.core.MediaAdOptions
import com.velvovik.mediation.core.NativeAdRequest
import com.velvovik.mediation.core.MediationBid
import com.velvovik.mediation.core.RtbAdapter
import com.velvovik.mediation.core.SdkVersionInfo
import com.velvovik.sdk.AdFormat

internal class BidRequestBuilder(
    format: AdFormat,
    casId: String
) : BannerAdRequest(format, casId), BidRequest, BannerRequest, NativeAdRequest,
    MediaAdOptions, FullscreenAdRequest, SwitchableRequest, MainThreadAdLoader {

    /**
     * Set by BidAd.restartAuction for each new auction.
     */
    var auctionId = ""

    override fun getSettings(): MediationSettings {
        return ServiceLocator.adSettings
    }

    override fun loadFromBid(bid: MediationBid) {
        // Both load paths deliver the result through onContentLoaded with a null first argument.
        onContentLoaded(null, bid)
    }

    override fun onAdLoaded(ad: FullscreenAd) {
        onContentLoaded(null, ad)
    }

    override fun createLoader(adapter: SdkVersionInfo): AdLoadResult? {
        // With a bid response present, content is loaded normally. Without one, an RtbAdapter
        // fetches a bid.
        return if (bidResponse != null) super.createLoader(adapter)
        else if (adapter is RtbAdapter) adapter.fetchAdBid(this)
        else {
            // Any other adapter cannot fetch a bid, so the request fails and no loader is
            // returned.
            onLoadFailed(AdError(0, "Fetch ad bid failed for not RTB adapter"))
            null
        }
    }

}
