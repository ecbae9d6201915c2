/*
 * Defines the model of a loaded ad that adapters produce. MediationAd carries the source, unit,
 * price and listener, with variants for fullscreen, banner and one-shot ads. MediationBid is a bid
 * whose content loads only after it wins. MediationBaseAd supplies defaults so that an adapter
 * overrides only what its network knows, and it tracks whether the ad was shown through markShown
 * and wasShown.
 */
package com.velvovik.mediation.core

import android.view.View
import com.velvovik.mediation.api.AdEventListener

/**
 * A loaded ad of one network: where it came from, what it pays, and who hears its events.
 * revenuePrecision: 0 estimated, 1 precise (bid), 2 publisher defined (floor).
 */
interface MediationAd : AdLoadResult {
    var sourceId: Int
    var sourceName: String
    var unitId: String
    /**
     * Price per thousand impressions. How it should be read depends on revenuePrecision.
     */
    var costPerMille: Double
    var revenuePrecision: Int
    var creativeId: String?
    var extras: MediationExtras?
    var listener: AdEventListener?

    fun isExpired(): Boolean

    fun destroy()
}

/**
 * The base of the networks' ads; ads that know their price set costPerMille and revenuePrecision.
 */
abstract class MediationBaseAd @JvmOverloads constructor(
    override var sourceId: Int = 33,
    override var unitId: String = ""
) : MediationAd {
    override var sourceName: String = ""
    override var costPerMille: Double = 0.0
    /** 0 undisclosed (the price stays as set), 1 bid, 2 floor: an ad without its own price takes the request's. */
    override var revenuePrecision: Int = 2
    override var creativeId: String? = null
    override var extras: MediationExtras? = null
    override var listener: AdEventListener? = null

    /**
     * Only ever goes from false to true, because nothing in this class resets it.
     */
    private var shown = false

    /**
     * A base ad never reports itself expired. Subclasses may override this.
     */
    override fun isExpired(): Boolean = false

    /**
     * There is nothing to release by default, and subclasses may override it.
     */
    override fun destroy() {
    }

    fun wasShown(): Boolean = shown

    /** Marks the ad shown, once. */
    fun markShown() {
        shown = true
    }
}

/** A fullscreen ad: interstitial, rewarded or app open. */
interface FullscreenAd : MediationAd {
    fun show(listener: AdEventListener)
}

/** A banner ad that makes its view for the request's size. */
interface MediationBannerAd : MediationAd {
    fun createView(request: BannerRequest, listener: AdEventListener): View
}

/** An ad that can be shown once; isPresentable while it has not been. */
interface SingleAd : MediationAd {
    val isPresentable: Boolean
}

/**
 * A bid without content: it loads its content once it has won the auction.
 */
interface MediationBid : MediationAd {
    /**
     * The response the bid came with. MediationApi.createBidContentRequest copies it onto the
     * content request.
     */
    val bidResponse: String?

    fun getFloorPenaltySec(): Int = 0

    /** The ad to show, or null when the bid is not available any more. */
    fun prepareToPresent(): MediationAd?

    fun notifyWon(request: BidContentRequest, price: Double, winnerId: Int)

    /**
     * Tells the bid it lost, with the reason code, the clearing price and the winner's source id.
     * Bid.getLossNoticeUrl takes the same reason and price.
     */
    fun notifyLoss(reason: Int, price: Double, winnerId: Int)
}

/** An ad whose expiry has a known reason. */
interface ExpirableInfo {
    var fieldExpired: Boolean
}

/** What an auction learned about a unit: its bid price and level. */
class MediationInfo(val costPerMille: Double, val level: Int)

