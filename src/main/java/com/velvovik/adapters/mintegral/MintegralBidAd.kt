package com.velvovik.adapters.mintegral

import ads.AdError2
import com.velvovik.mediation.core.AuctionParams
import com.velvovik.mediation.core.BidResponseAd
import com.velvovik.mediation.core.MediationBaseAd
import com.velvovik.mediation.core.MediationBidRequest
import com.velvovik.mediation.core.NoFillAd
import com.mbridge.msdk.mbbid.common.BidResponsedEx
import com.mbridge.msdk.mbbid.out.BidListennning
import com.mbridge.msdk.mbbid.out.BidLossCode
import com.mbridge.msdk.mbbid.out.BidManager
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams

/**
 * Building this object starts the bid at once. The first of onSuccessed or onFailed settles the
 * request and later calls are ignored.
 */
class MintegralBidAd(
    request: MediationBidRequest,
    bidParams: CommonBidRequestParams,
    private val placementId: String?
) : MediationBaseAd(), NoFillAd, BidResponseAd, BidListennning {

    private val format = request.format
    private val context = request.context
    private var bidResponse: BidResponsed? = null
    /**
     * Cleared after the first bid callback and on destroy, so the request is completed at most
     * once.
     */
    private var loadRequest: MediationBidRequest? = request

    init {
        // The listener is set before bid() so no result can arrive without a receiver.
        val bidManager = BidManager(bidParams)
        bidManager.setBidListener(this)
        bidManager.bid()
    }

    override fun onBidWin(request: AuctionParams, price: Double, winnerSource: Int) {
        // The win notice goes first, then the placement id is stored under the key getPlacement
        // reads, and only then is the auction completed.
        bidResponse?.sendWinNotice(context)
        request.setParameter(format.getName() + "_placement", placementId)
        request.complete()
    }

    override fun onBidLoss(lossReason: Int, price: Double, winnerSource: Int) {
        // Loss reason 2 is reported as won but not shown, and any other value as price not
        // highest.
        val lossCode = if (lossReason == 2) BidLossCode.bidWinButNotShow()
        else BidLossCode.bidPriceNotHighest()
        bidResponse?.sendLossNotice(context, lossCode)
        // Dropped so getBidResponse returns null once the bid is lost.
        bidResponse = null
    }

    override fun destroy() {
        super.destroy()
        bidResponse = null
        loadRequest = null
    }

    override fun getBidResponse(): String? {
        return bidResponse?.bidToken
    }

    // Start BidListening Interface implementation

    override fun onFailed(msg: String?) {
        loadRequest?.fail(toAdError(msg))
        loadRequest = null
    }

    override fun onSuccessed(bidResponse: BidResponsed?) {
        val request = loadRequest ?: return
        loadRequest = null
        if (bidResponse != null) {
            this.bidResponse = bidResponse
            // A price that fails to parse becomes 0.0 instead of failing the load.
            costPerMille = try {
                bidResponse.getPrice().toDouble()
            } catch (e: Throwable) {
                0.0
            }
            // A creative id is only available on BidResponsedEx.
            if (bidResponse is BidResponsedEx) creativeId = bidResponse.getCid()
            revenuePrecision = 1
            // The response is stored before loaded(this) so getBidResponse already returns its
            // token.
            request.loaded(this)
        } else {
            request.fail(AdError2(0, "Loaded null bid response"))
        }
    }

    // End BidListening Interface implementation
}
