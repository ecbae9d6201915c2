/*
 * Picks the first bid out of an OpenRTB response, or builds a text saying why there is none; the
 * two functions read the response independently.
 */
package com.velvovik.internal

import com.velvovik.mediation.bidding.Bid
import org.json.JSONObject

/**
 * Reads an OpenRTB bid response.
 */
object BidParser {

    /**
     * The first bid of the first seat, when the response answers the auction id; null otherwise.
     * The response's currency goes to the bid.
     */
    @JvmStatic
    fun parseBid(response: JSONObject, auctionId: String): Bid? {
        val id = response.optString("id")
        // A mismatch rejects only when both ids are non-empty and differ; a response without an
        // id, or an empty auctionId, skips the check.
        if (id.isNotEmpty() && auctionId.isNotEmpty() && id != auctionId) return null
        // Only the first seat and its first bid are read; a missing array or a non-object entry
        // gives null.
        val seat = response.optJSONArray("seatbid")?.optJSONObject(0) ?: return null
        val bid = seat.optJSONArray("bid")?.optJSONObject(0) ?: return null
        // When "cur" is absent, optString sets an empty currency.
        return Bid(bid).also { it.currency = response.optString("cur") }
    }

    /** Why a response holds no bid: its no-bid reason or error text. */
    @JvmStatic
    fun readError(response: JSONObject): String {
        // The reasons are checked in a fixed order: nbr first, then error text, then the two
        // structural messages. Example: {"seatbid":[]} gives "Bid response has no bid".
        if (response.has("nbr")) return "No bid, reason ${response.optInt("nbr")}"
        response.optString("error").takeIf { it.isNotEmpty() }?.let { return it }
        val id = response.optString("id")
        return if (response.has("seatbid")) "Bid response has no bid" else "Invalid bid response $id"
    }
}
