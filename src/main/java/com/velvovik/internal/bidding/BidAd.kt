/*
 * Runs one auction participant on a private BidRequestBuilder and delivers it through won and loss
 * notices. onAdLoaded accepts a bid only when it has a positive price and a non-empty response,
 * and then starts a 10 minute expiry. notifyWon works out the clearing price and hands the inner
 * ad to the request that the constructor bound as content callback. notifyLoss sends the loss to a
 * MediationBid and destroys the ad, but it can wait while the bid has not expired. isAvailable
 * enforces the expiry, and destroyAd clears the bid fields.
 */
package com.velvovik.internal.bidding

import android.util.Log
import settings.CasSettingsHolder
import ads.AdError
import ads.AdSourceNames
import com.velvovik.internal.ThrowableFormatter
import com.velvovik.internal.content.ContentAdRequest
import com.velvovik.internal.content.ContentLoadException
import com.velvovik.internal.mediation.AdapterRegistry
import com.velvovik.internal.mediation.MediationUnit
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.core.BidContentRequest
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationRequest
import com.velvovik.mediation.core.MediationBid
import com.velvovik.mediation.core.SingleAd
import com.velvovik.sdk.base.BackgroundExecutor

internal open class BidAd(
    data: MediationUnit,
    request: ContentAdRequest
) : AbstractBidAd(data, BidRequestBuilder(request.format, request.casId)) {

    /**
     * Copies the unit ID, mediation unit and adapter from the incoming request onto this ad's own
     * builder, and binds the incoming request as the content callback.
     */
    init {
        this.request.unitId = request.unitId
        this.request.mediationUnit = request.mediationUnit
        this.request.adapter = request.adapter
        this.request.bindContentCallback(request)
    }

    final override fun notifyWon(request: BidContentRequest, price: Double, winnerId: Int) {
        val ad = ad
        // A won notice for an ad that is already loaded, or has no inner ad, fails the given
        // request instead.
        if (isLoaded() || ad == null) {
            request.onLoadFailed(AdError(0, "Operation Load ad Content not applied"))
            return
        }

        state = 10
        // The clearing price is only ever raised. For example, a stored 0.0 and a won price of 1.5
        // give 1.5, and the winner becomes auctionLevel.
        if (clearingPrice < price) {
            clearingPrice = price
            auctionLevel = winnerId
        }
        if (clearingPrice < 0.0001) {
            // When no usable price is known, it is estimated from the bid. For example, a
            // costPerMille of 2.0 gives 1.6.
            clearingPrice = this.request.costPerMille * 0.8
        }
        if (CasSettingsHolder.settings.debugMode) {
            val name = if (ad.sourceId == 32) ad.sourceName else {
                AdSourceNames.getName(ad.sourceId)
            }
            val costText = "$" + ServiceLocator.priceFormat.format(this.request.costPerMille)
            val winText = "$" + ServiceLocator.priceFormat.format(clearingPrice)
            Log.println(
                Log.DEBUG,
                "CAS.AI",
                "${logTag} > $name: Won notice $costText, clearing price $winText from ${
                    AdapterRegistry.getById(auctionLevel).name
                }"
            )
        }
        // Resetting the expiry means the won ad can no longer expire in isAvailable.
        expireTime = 0L

        // The ad is detached here. Only a SingleAd is kept, with state 11, and any other ad is
        // destroyed after it is delivered.
        this.ad = null
        val destroyAfter = ad !is SingleAd
        if (ad is SingleAd) {
            state = 11
            this.ad = ad
        }
        val loadRequest = request as ContentAdRequest
        loadRequest.mediationUnit = data
        // For a MediationBid the timeout is cancelled and the request is scheduled on the executor. A
        // throw from onBidWon or notifyWon becomes a load failure.
        if (ad is MediationBid) {
            loadRequest.cancelTimeout()
            // The request is scheduled with a delay of 50000 after its own timeout is cancelled.
            BackgroundExecutor.schedule(50000, loadRequest)
            try {
                (ad as? MediationBid)?.let { bidder ->
                    loadRequest.getCallback()?.onBidWon(loadRequest, bidder)
                }
                // The inner bidder receives the clearing price and winner worked out above.
                ad.notifyWon(request, clearingPrice, auctionLevel)
            } catch (t: Throwable) {
                request.onLoadFailed(ContentLoadException("Load ad content exception", t))
            }
        } else {
            // Ads that are not MediationBid are delivered directly without a won notice.
            loadRequest.onContentLoaded(null, ad)
        }

        if (destroyAfter) {
            destroyAd()
        }
    }

    /**
     * Notice the loser in the auction of the reason and price.
     * @param reason is a loss reason code, for example 102
     * @param price is the winning bid price, in USD
     * @param winnerId is ID of the winning demand source
     */
    final override fun notifyLoss(reason: Int, price: Double, winnerId: Int) {
        // Only a MediationBid gets loss notices, and an already loaded ad ignores them.
        val mediatedAd = ad as? MediationBid ?: return
        if (isLoaded()) {
            if (CasSettingsHolder.settings.debugMode) {
                Log.println(
                    Log.DEBUG, "CAS.AI",
                    "${logTag}: Operation Notice Loss not applied"
                )
            }
            return
        }

        // A loss with reason 100 or above is deferred while the bid has not expired, unless
        // auction_mode is 8 or 1. For example, reason 102 with 5 minutes left and mode 0 returns
        // without sending anything.
        if (reason >= 100 && expireTime != 0L) {
            val remapMode = data.getInt("auction_mode", 0)
            if (remapMode != 8 && remapMode != 1 && expireTime >= System.currentTimeMillis()) {
                // waiting expiration. Loss will be sent later.
                return
            }
        }
        if (CasSettingsHolder.settings.debugMode) {
            val name = if (mediatedAd.sourceId == 32) mediatedAd.sourceName else {
                AdSourceNames.getName(mediatedAd.sourceId)
            }
            val winner = AdapterRegistry.getById(winnerId).name
            val loseText = "$" + ServiceLocator.priceFormat.format(price)
            Log.println(
                Log.DEBUG,
                "CAS.AI",
                "${logTag} > $name: Loss notice reason $reason, won $winner:$loseText"
            )
        }
        try {
            // Errors thrown by the inner bidder are logged and not passed on, so destroyAd still
            // runs.
            mediatedAd.notifyLoss(reason, price, winnerId)
        } catch (t: Throwable) {
            Log.println(
                Log.ERROR, "CAS.AI",
                "${logTag}: Loss notice" + ThrowableFormatter.format(t, StringBuilder(": "))
            )
        }
        // After a loss has been sent, the inner ad is destroyed.
        destroyAd()
    }

    final override var revenuePrecision: Int
        get() = ad?.revenuePrecision ?: 0
        set(precision) {
            ad?.revenuePrecision = precision
        }

    override fun restartAuction(
        mainRequest: ContentAdRequest,
        auctionId: String,
        costPerMille: Double
    ) {
        // The auction ID and price are updated, and the response is cleared, even on a repeated
        // call, before the state 10 guard returns.
        val request = request as BidRequestBuilder
        request.auctionId = auctionId
        request.costPerMille = costPerMille
        request.bidResponse = null

        // Ignore double call for restart
        if (state == 10) return

        error = null
        ad = null
        state = 10
        request.bindContentCallback(mainRequest)
        request.setCallback(this)
        // Rebinds the main request as content callback and this ad as load callback, and then
        // starts the adapter again.
        request.initAdapter()
    }

    override fun onAdLoaded(request: MediationRequest, ad: MediationAd) {
        this.request.costPerMille = ad.costPerMille
        // A price of 0 or below rejects the bid with reason 9, "Missing bid price".
        if (this.request.costPerMille <= 0.0) {
            failBid(9)
            return
        }
        // Ads that are not MediationBid get a placeholder response so the empty check passes.
        val bidResponse = if (ad is MediationBid) ad.bidResponse else "Not Used"
        this.request.bidResponse = bidResponse
        // This is checked through the bidResponse getter, which reads the request. A null or empty
        // response fails with reason 7.
        if (this.bidResponse.isNullOrEmpty()) {
            failBid(7)
            return
        }

        // TTL 10 min
        expireTime = System.currentTimeMillis() + 600000
        super.onAdLoaded(request, ad)
    }

    final override fun isAvailable(): Boolean {
        if (super.isAvailable()) {
            val ad = ad
            // An expireTime of 0 means the ad never expires. Otherwise, for example, an expireTime
            // one second in the past makes the ad unavailable.
            if (expireTime == 0L || expireTime > System.currentTimeMillis()) {
                return true
            }
            // On expiry the listener is told, a MediationBid gets loss 102, and the ad is destroyed,
            // so later calls find it unavailable.
            if (ad != null) {
                // The expired ad's own listener is told first, and then a MediationBid gets loss
                // reason 102 with price 0.0.
                ad.listener?.onAdExpired(ad)
                if (ad is MediationBid) {
                    try {
                        ad.notifyLoss(102, 0.0, 33)
                    } catch (t: Throwable) {
                        Log.println(
                            Log.ERROR, "CAS.AI",
                            "${logTag}: Notice loss on expire" + ThrowableFormatter.format(t, StringBuilder(": "))
                        )
                    }
                }
                destroyAd()
            }
        }
        // This is reached both when the base check fails and when the ad has expired.
        return false
    }

    final override fun destroyAd() {
        // Clears the bid response and price on the request and zeroes expireTime before the base
        // class destroys the ad.
        request.run {
            bidResponse = null
            costPerMille = 0.0
            expireTime = 0
        }
        super.destroyAd()
    }
}
