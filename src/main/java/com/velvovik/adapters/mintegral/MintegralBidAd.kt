/*
 * Runs one Mintegral bid for a mediation bid request and reports the result back to that request.
 * The constructor starts the bid at once, so the listener callbacks may arrive at any time after
 * construction. Whichever of onSuccessed or onFailed runs first completes the stored loadRequest
 * and clears it, so the request is completed at most once. After a successful bid, notifyWon sends
 * the win notice and resumes content loading with the placement parameter. notifyLoss sends a loss
 * notice and drops the response, so prepareToPresent then returns null.
 */
package com.velvovik.adapters.mintegral

import ads.AdError
import com.velvovik.mediation.core.BidContentRequest
import com.velvovik.mediation.core.BidRequest
import com.velvovik.mediation.core.MediationBaseAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationBid
import com.mbridge.msdk.mbbid.common.BidResponsedEx
import com.mbridge.msdk.mbbid.out.BidListennning
import com.mbridge.msdk.mbbid.out.BidLossCode
import com.mbridge.msdk.mbbid.out.BidManager
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams

class MintegralBidAd(
    request: BidRequest,
    bidParams: CommonBidRequestParams,
    private val placementId: String?
) : MediationBaseAd(), MediationBid, BidListennning {

    private val format = request.format
    private val context = request.getContext()
    /**
     * Set only by a successful bid and cleared on loss or destroy. Whether it is set decides
     * whether prepareToPresent offers this bid.
     */
    private var bidResponsed: BidResponsed? = null
    /**
     * Held until the first bid callback so that only that callback completes it. destroy also
     * clears it, so later callbacks do nothing.
     */
    private var loadRequest: BidRequest? = request

    init {
        val bidManager = BidManager(bidParams)
        bidManager.setBidListener(this)
        // The bid is issued after the listener is registered, so a result cannot arrive before
        // there is a listener to receive it.
        bidManager.bid()
    }

    override fun notifyWon(request: BidContentRequest, price: Double, winnerId: Int) {
        bidResponsed?.sendWinNotice(context)
        // The key is the format label plus "_placement", which is the same key getPlacement in
        // MintegralUtils reads. For example, a format labelled "Banner" gives "Banner_placement".
        request.setParameter(format.label + "_placement", placementId)
        request.continueLoad()
    }

    override fun notifyLoss(lossReason: Int, price: Double, winnerId: Int) {
        // Reason 2 maps to the won-but-not-shown loss code. Every other reason reports that the
        // price was not the highest.
        val lossCode = if (lossReason == 2) BidLossCode.bidWinButNotShow()
        else BidLossCode.bidPriceNotHighest()
        bidResponsed?.sendLossNotice(context, lossCode)
        bidResponsed = null
    }

    override fun destroy() {
        super.destroy()
        bidResponsed = null
        loadRequest = null
    }

    override val bidResponse: String?
        get() = bidResponsed?.bidToken

    /** The bid itself, while it is not lost. */
    override fun prepareToPresent(): MediationAd? = if (bidResponsed != null) this else null

    // Start BidListening Interface implementation

    override fun onFailed(msg: String?) {
        loadRequest?.onLoadFailed(toAdError(msg))
        loadRequest = null
    }

    override fun onSuccessed(bidResponse: BidResponsed?) {
        val request = loadRequest ?: return
        loadRequest = null
        if (bidResponse != null) {
            this.bidResponsed = bidResponse
            // If reading or converting the price throws, the cost falls back to 0.0 and the bid
            // still loads.
            costPerMille = try {
                bidResponse.getPrice().toDouble()
            } catch (e: Throwable) {
                0.0
            }
            // Only the extended response type carries a creative id. Other response types leave
            // creativeId as it was.
            if (bidResponse is BidResponsedEx) creativeId = bidResponse.getCid()
            revenuePrecision = 1
            request.loadFromBid(this)
        } else {
            request.onLoadFailed(AdError(0, "Loaded null bid response"))
        }
    }

    // End BidListening Interface implementation
}
