/*
 * Shared load and bidding logic for the Pangle loaders, parameterized by the SDK ad type N and the
 * mediation wrapper A. load stores the request, the subclass then starts the SDK load, and the
 * SDK's onAdLoaded or onError completes the stored request and clears it. A loaded ad is delivered
 * at once for ordinary requests. For a bid request, the ad is kept as bidAd with its bid client
 * until notifyWon delivers it or notifyLoss reports the loss. Subclasses supply createAd to wrap
 * the SDK ad and notifyLoaded to hand it to the right request type.
 */
package com.velvovik.adapters.pangle

import android.util.Log
import ads.AdError
import ads.AdSourceNames
import com.bytedance.sdk.openadsdk.api.PAGClientBidding
import com.bytedance.sdk.openadsdk.api.PAGLoadListener
import com.bytedance.sdk.openadsdk.api.PangleAd
import com.velvovik.mediation.core.BidContentRequest
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.BackgroundAdLoader
import com.velvovik.mediation.core.MediationBaseAd
import com.velvovik.mediation.core.BidRequest
import com.velvovik.mediation.core.MediationRequest
import com.velvovik.mediation.core.MediationBid
import java.util.Locale

abstract class PangleBaseLoader<N : PangleAd, A : MediationAd>(
    placementId: String
): MediationBaseAd(24, placementId), BackgroundAdLoader, PAGLoadListener<N>, MediationBid {

    /**
     * Held only while a load is in progress. handleAd and onError clear it, so each request is
     * completed once.
     */
    private var request: MediationRequest? = null
    /**
     * The loaded ad itself, when it supports client bidding; it is used to send win and loss
     * results.
     */
    private var bidClient: PAGClientBidding? = null
    private var bidAd: A? = null
    /**
     * Set to a fixed string once an ad loads; until then bidResponse stays null.
     */
    private var bidToken: String? = null

    abstract fun createAd(ad: N): A
    abstract fun notifyLoaded(request: MediationRequest, ad: A)

    override fun load(request: MediationRequest) {
        this.request = request
        // Applies any user data parameter to the SDK before the subclass starts its load.
        request.applyUserData()
    }

    final override fun notifyWon(request: BidContentRequest, price: Double, winnerId: Int) {
        val client = bidClient
            ?: return request.onLoadFailed(AdError(0, "Bid client is null"))
        val ad = bidAd
            ?: return request.onLoadFailed(AdError(0, "Bid Ad is null"))
        client.win(price)
        notifyLoaded(request, ad)
    }

    final override fun notifyLoss(reason: Int, price: Double, winnerId: Int) {
        bidClient?.apply {
            // A few winner ids map to fixed network names. Any other id uses its AdSourceNames
            // name in lower case, with the English locale so the result does not depend on the
            // device language.
            var winAdSource = when (winnerId) {
                0 -> "admob"
                5 -> "applovin"
                9 -> "fan"
                14 -> "is"
                else -> AdSourceNames.getName(winnerId).lowercase(Locale.ENGLISH)
            }
            // Reasons 2 and 100 pass through unchanged, 102 and 103 are both reported as "102",
            // and any other reason is reported as "1". For example, 103 gives "102".
            val lossReason = when (reason) {
                2 -> "2"
                100 -> "100"
                102, 103 -> "102"
                else -> "1"
            }
            loss(price, lossReason, winAdSource)
        } ?: Log.e("CAS.AI", "Bigo Bid client is null")
    }

    fun handleAd(ad: PangleAd?) {
        val request = request ?: return
        if (ad == null) {
            request.onLoadFailed(AdError.NO_FILL)
            return
        }
        // A price in the extra info is used as the cost with precision 1. Without a price, a bid
        // request fails, and any other request takes its cost from the request with precision 2.
        val price = ad.getExtraInfo("price") as? Number
        if (price != null) {
            costPerMille = price.toDouble()
            revenuePrecision = 1
        } else if (request is BidRequest) {
            request.onLoadFailed(AdError(10, "Not bidding placement"))
            return
        } else {
            costPerMille = request.costPerMille
            revenuePrecision = 2
        }
        bidToken = "Not used"
        bidClient = ad as? PAGClientBidding
        val newAd = createAd(ad as N)
        bidAd = newAd
        creativeId = ad.getExtraInfo("tag_id")?.toString()
        // The wrapper copies the creative id, precision and cost, so it reports the same values as
        // this loader.
        newAd.creativeId = creativeId
        newAd.revenuePrecision = revenuePrecision
        newAd.costPerMille = costPerMille
        // Bid requests receive this loader as the bid and keep the ad for notifyWon. Other
        // requests receive the wrapped ad directly.
        if (request is BidRequest) {
            request.loadFromBid(this)
        } else {
            notifyLoaded(request, newAd)
        }
        this.request = null
    }

    override fun destroy() {
        super.destroy()
        bidClient = null
        bidAd = null
    }

    final override fun isExpired(): Boolean {
        // Also counts as expired when no wrapped ad exists, for example before a load or after
        // destroy clears it.
        return super.isExpired() || bidAd?.isExpired() ?: true
    }

    final override val bidResponse: String?
        get() = bidToken

    /** The wrapped ad that won, handed over by notifyWon. */
    final override fun prepareToPresent(): MediationAd? = bidAd

    override fun onAdLoaded(ad: N?) {
        handleAd(ad)
    }

    final override fun onError(code: Int, message: String?) {
        // Error codes are translated by toAdError in PangleUtils.
        request?.onLoadFailed(toAdError(code, message))
        request = null
    }
}
