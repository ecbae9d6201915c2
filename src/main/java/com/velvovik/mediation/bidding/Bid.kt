package com.velvovik.mediation.bidding

import org.json.JSONObject

/**
 * One bid of an OpenRTB bid response (seatbid.bid[0]) with its notice urls.
 */
class Bid(val bidJson: JSONObject) {

    val price: Double get() = bidJson.optDouble("price", 0.0)
    val adm: String? get() = bidJson.optString("adm").ifEmpty { null }
    val crid: String? get() = bidJson.optString("crid").ifEmpty { null }
    var currency: String = "USD"

    fun getWinNoticeUrl(price: Double): String? = trackingUrl("nurl", price, 0)

    fun getBillingNoticeUrl(price: Double): String? = trackingUrl("burl", price, 0)

    fun getLossNoticeUrl(reason: Int, price: Double): String? = trackingUrl("lurl", price, reason)

    fun toJson(): JSONObject = bidJson

    /**
     * The notice url under key with the auction macros replaced.
     */
    fun trackingUrl(key: String, price: Double, lossReason: Int): String? {
        val url = bidJson.optString(key).ifEmpty { return null }
        return replaceMacros(url, price, lossReason)
    }

    fun replaceMacros(text: String, price: Double, lossReason: Int): String =
        text.replace("\${AUCTION_PRICE}", price.toString())
            .replace("\${AUCTION_LOSS}", lossReason.toString())
            .replace("\${AUCTION_CURRENCY}", currency)
            .replace("\${AUCTION_ID}", bidJson.optString("impid"))
            .replace("\${AUCTION_BID_ID}", bidJson.optString("id"))
            .replace("\${AUCTION_IMP_ID}", bidJson.optString("impid"))

    fun adMarkup(): String? = adm?.let { replaceMacros(it, price, 0) }
}
