/*
 * Wraps one bid's JSON and derives its price, markup and notice URLs on each read instead of
 * caching them. Notice URLs come from the nurl, burl and lurl fields, and replaceMacros fills in
 * the auction values. currency must therefore be set before a URL is built for it to appear in
 * that URL.
 */
package com.velvovik.mediation.bidding

import org.json.JSONObject

/**
 * One bid of an OpenRTB bid response (seatbid[0].bid[0]) with its notice urls.
 */
class Bid(private val bidJson: JSONObject) {

    /**
     * A missing or non-numeric price reads as 0.0.
     */
    val price: Double get() = bidJson.optDouble("price", 0.0)
    /**
     * An absent field and an empty field both become null, so callers cannot tell them apart.
     */
    val adm: String? get() = bidJson.optString("adm").ifEmpty { null }
    val crid: String? get() = bidJson.optString("crid").ifEmpty { null }

    /** The response's currency; empty means USD. */
    var currency: String = ""

    /**
     * Win and billing notices always pass 0.0 as the floor and an empty loss reason. For example,
     * price 1.25 puts 1.25 in place of the price macro and 0.0 in place of the minimum-to-win
     * macro.
     */
    fun getWinNoticeUrl(price: Double): String? = trackingUrl("nurl", 0.0, price, "")

    fun getBillingNoticeUrl(price: Double): String? = trackingUrl("burl", 0.0, price, "")

    /**
     * The loss reason code is written as decimal text, so 102 becomes 102 in the loss macro.
     */
    fun getLossNoticeUrl(reason: Int, price: Double): String? = trackingUrl("lurl", 0.0, price, reason.toString())

    fun toJson(): JSONObject = bidJson

    /** The notice url under key with the auction macros replaced; null when the bid has none. */
    fun trackingUrl(key: String, floor: Double, price: Double, loss: String): String? {
        // The non-local return exits at once when the key is absent or empty, so replaceMacros
        // never receives a missing URL.
        val url = bidJson.optString(key).ifEmpty { return null }
        return replaceMacros(url, floor, price, loss)
    }

    /**
     * Replaces the OpenRTB macros: the clearing price, the floor (minimum to win), the loss
     * reason, the currency and the ids of the bid.
     */
    fun replaceMacros(text: String?, floor: Double, price: Double, loss: String): String? = text
        ?.replace("\${AUCTION_PRICE}", price.toString())
        ?.replace("\${AUCTION_MIN_TO_WIN}", floor.toString())
        ?.replace("\${AUCTION_LOSS}", loss)
        ?.replace("\${AUCTION_CURRENCY}", currency.ifEmpty { "USD" })
        ?.replace("\${AUCTION_BID_ID}", bidJson.optString("id"))
        ?.replace("\${AUCTION_IMP_ID}", bidJson.optString("impid"))

    /** The ad markup. */
    fun adMarkup(): String? = adm
}
