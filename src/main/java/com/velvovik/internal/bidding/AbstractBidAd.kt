/*
 * Base class for a mediated ad that takes part in a bid auction. It exposes the unit ID and bid
 * response of its request, and creativeId and the event listener through the wrapped ad. It also
 * holds the bid fields expireTime, clearingPrice and auctionLevel. failBid rejects a bid: it sets
 * the state, sends a loss notice and reports a load failure. Subclasses supply restartAuction, and
 * availability decides both prepareToPresent and isExpired.
 */
package com.velvovik.internal.bidding

import android.util.Log
import settings.CasSettingsHolder
import ads.AdError
import com.velvovik.internal.ReferenceHolder
import com.velvovik.internal.content.ContentAdRequest
import com.velvovik.internal.mediation.MediatedAd
import com.velvovik.internal.mediation.MediationUnit
import com.velvovik.mediation.api.AdEventListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationExtras
import com.velvovik.mediation.core.MediationBid
import java.lang.ref.WeakReference

internal abstract class AbstractBidAd(
    data: MediationUnit,
    request: ContentAdRequest
) : MediatedAd(data, request), MediationBid {

    /**
     * The unit ID is read from and written to the request, so it has no separate storage here.
     */
    final override var unitId: String
        get() = request.unitId
        set(value) {
            request.unitId = value
        }

    final override val bidResponse: String?
        get() = request.bidResponse

    /**
     * Without an inner ad, the getter returns null and the setter does nothing.
     */
    override var creativeId: String?
        get() = ad?.creativeId
        set(value) {
            ad?.creativeId = value
        }

    /**
     * The timestamp on which the bid expires, or 0 if it does not expire.
     */
    var expireTime = 0L

    final override fun getFloorPenaltySec(): Int {
        // Read from the unit's data under bid_penalty_sec, with 0 when the key is absent.
        return data.getInt("bid_penalty_sec", 0)
    }

    /**
     * Clearing price, in USD CPM($), from the won notice or estimated from the bid price
     */
    var clearingPrice = 0.0

    /**
     * ID of the auction winner
     */
    var auctionLevel = 33


    final override var extras: MediationExtras? = null

    final override fun prepareToPresent(): MediationAd? {
        // Returns this ad only while it is available, and null otherwise.
        return if (isAvailable()) this else null
    }

    internal val listenerHolder = ReferenceHolder<AdEventListener>(null)

    /**
     * The event listener is stored through listenerHolder.
     */
    final override var listener: AdEventListener?
        get() = listenerHolder.reference?.get()
        set(listener) {
            // The listener is held weakly, so the getter returns null once it has been collected.
            listenerHolder.reference = if (listener != null) WeakReference(listener) else null
        }

    abstract fun restartAuction(
        mainRequest: ContentAdRequest,
        auctionId: String,
        costPerMille: Double
    )

    /**
     * Maps the known reason codes 3, 7, 9 and 10 to fixed texts, and any other code to a generic
     * text. For example, failBid(9) reports "Missing bid price".
     */
    fun failBid(reason: Int) {
        val reasonText = when (reason) {
            3 -> "Invalid Bid response"
            7 -> "Missing ad markup"
            9 -> "Missing bid price"
            10 -> "Missing minimum data, or invalid currency"
            else -> "Invalid bid with reason $reason"
        }
        state = 2
        // A loss notice with price 0.0 and winner 33 is sent before the load failure is reported.
        notifyLoss(reason, 0.0, 33)
        if (CasSettingsHolder.settings.debugMode) {
            Log.println(Log.VERBOSE, "CAS.AI", "${logTag}: Failed: $reasonText")
        }
        onAdFailedToLoad(request, AdError(0, reasonText))
    }

    override fun isExpired(): Boolean {
        // Anything that is not available counts as expired, including an ad that never loaded.
        return !isAvailable()
    }
}
