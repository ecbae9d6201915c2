/*
 * Runs one bidder's part of an auction. Signals from the adapter start a background fetch, and the
 * HTTP reply is parsed into a Bid with a price and markup. The outcome is then reported back
 * through win or loss notices. The usual path is restartAuction, then onSignalsReceived or
 * onBidError, then fetchBid, which runs the subclass's doFetch. Per-auction state is shared across
 * these steps in bid, auctionId and signalData, and in the request's price and markup. destroyAd
 * resets all of it after a win, a loss or expiry.
 */
package com.velvovik.internal.bidding

import ads.AdError
import android.util.Log
import com.velvovik.internal.BidParser
import com.velvovik.internal.ThrowableFormatter
import com.velvovik.internal.content.ContentAdRequest
import com.velvovik.internal.content.ContentLoadException
import com.velvovik.internal.http.readBody
import com.velvovik.internal.http.HttpSendTask
import com.velvovik.internal.mediation.AdapterRegistry
import com.velvovik.internal.mediation.MediationUnit
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.api.MediationApi
import com.velvovik.mediation.api.Bidder
import com.velvovik.mediation.bidding.Bid
import com.velvovik.mediation.core.BidContentRequest
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationRequest
import com.velvovik.sdk.base.BackgroundExecutor
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import settings.CasSettingsHolder

/**
 * Subclasses supply doFetch and the OpenRTB minor version. An empty endpoint makes restartAuction
 * fail at once instead of fetching.
 */
internal abstract class BidderBase(
    data: MediationUnit,
    request: ContentAdRequest,
    val endpoint: String,
    val openRtbVersion: Int
) : AbstractBidAd(data, request), Bidder {

    /**
     * The precision is fixed at 1, so the setter ignores its argument.
     */
    final override var revenuePrecision: Int
        get() = 1
        set(precision) {
        }

    /**
     * Set only by parseBidResponse and cleared by restartAuction and destroyAd. While it is null,
     * notifyLoss returns at once and notifyWon sends no notices.
     */
    var bid: Bid? = null

    /**
     * Reads crid from the current bid, so it turns null as soon as destroyAd clears bid. Assigned
     * values are discarded.
     */
    override var creativeId: String?
        get() = bid?.crid
        set(mediaId) {
        }

    /**
     * Passed to BidParser.parseBid with each response. It is set by restartAuction and emptied by
     * destroyAd.
     */
    var auctionId = "";
    /**
     * Last signal string from the adapter. restartAuction reuses it when signal caching is on, and
     * it stays empty when onBidError applied empty signals.
     */
    var signalData = "";

    @Throws(JSONException::class)
    abstract fun doFetch(endpoint: String)

    /**
     * The callback and the load start time are set before the fetch is queued, so they are in
     * place when fetchBid reports any outcome on the request.
     */
    override fun onSignalsReceived(signalData: String) {
        this.signalData = signalData
        val request = request
        request.setCallback(this)
        request.loadStartTime = System.currentTimeMillis()
        BackgroundExecutor.execute { fetchBid(this) }
    }

    override fun notifyWon(
        request: BidContentRequest,
        clearingPrice: Double,
        winnerId: Int
    ) {
        // The clearing price only ever rises. A lower reported price keeps the earlier value and
        // its auctionLevel.
        if (this.clearingPrice < clearingPrice) {
            this.clearingPrice = clearingPrice
            auctionLevel = winnerId
        }
        state = 10
        // Without a clearing price, assume 80% of the bid price
        if (this.clearingPrice < 0.0001) {
            // For example, a 2.5 CPM bid with no clearing price gets 2.0.
            this.clearingPrice = this.request.costPerMille * 0.8
        }

        val settings = CasSettingsHolder.settings
        if (settings.debugMode) {
            val priceFormat = ServiceLocator.priceFormat
            Log.println(
                Log.DEBUG,
                "CAS.AI",
                "$logTag: Won notice \$${priceFormat.format(this.request.costPerMille)}, " +
                        "clearing price \$${priceFormat.format(this.clearingPrice)} from ${
                            AdapterRegistry.getById(auctionLevel).name
                        }"
            )
        }
        // The win notice is sent now. The billing notice task is only stored on the request under
        // cas_bid_bill. Both URLs are built with the final clearing price.
        bid?.let { bid ->
            bid.getWinNoticeUrl(this.clearingPrice)?.let {
                HttpSendTask(
                    buildHttpRequest(it),
                    this
                ).run()
            }

            bid.getBillingNoticeUrl(this.clearingPrice)?.let {
                if (settings.debugMode) {
                    Log.println(Log.VERBOSE, "CAS.AI", "$logTag: Create billing url: $it")
                }
                val biller =
                    HttpSendTask(buildHttpRequest(it), this)
                request.setParameter("cas_bid_bill", biller)
            }
            // Stored before destroyAd below clears bid; after that, creativeId would read null.
            request.setParameter("cas_bid_crid", creativeId)
        }
        // Hands loading back to the request in this order: bind this unit, replace the old timeout
        // with a new 50000 ms schedule, resume loading, and only then reset this bidder's state.
        val contentRequest = request as ContentAdRequest
        contentRequest.mediationUnit = data
        contentRequest.cancelTimeout()
        BackgroundExecutor.schedule(50000, contentRequest)
        request.resumeLoad()
        destroyAd()
    }

    /**
     * Does nothing when there is no bid or the ad is still pending. Otherwise it sends the loss
     * notice, if the bid provides one, and resets through destroyAd.
     */
    final override fun notifyLoss(reason: Int, price: Double, winnerId: Int) {
        val bid = bid ?: return
        if (isPending()) {
            if (CasSettingsHolder.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "$logTag: Operation Notice Loss not applied")
            }
            return
        }

        if (CasSettingsHolder.settings.debugMode) {
            Log.println(
                Log.DEBUG,
                "CAS.AI",
                "$logTag: Loss notice reason $reason, won ${
                    AdapterRegistry.getById(winnerId).name
                }:\$${ServiceLocator.priceFormat.format(price)}"
            )
        }
        bid.getLossNoticeUrl(reason, price)?.let {
            HttpSendTask(buildHttpRequest(it), this).run()
        }
        destroyAd()
    }

    final override fun restartAuction(
        mainRequest: ContentAdRequest,
        auctionId: String,
        cpm: Double
    ) {
        // Adapter and bid are cleared first, so a restart that fails on the endpoint check leaves
        // no old bid behind.
        request.adapter = null
        bid = null
        state = 10
        if (endpoint.isEmpty()) {
            onAdFailedToLoad(request, AdError(10, "Endpoint not set"))
            return
        }

        request.apply {
            costPerMille = cpm
            this@BidderBase.auctionId = auctionId
            bindContentCallback(mainRequest)
        }
        // Cached signals are reused only when they are non-empty and the network config sets
        // cache_signals to 1. Otherwise the signals are dropped and the adapter is initialised
        // again with this bidder as its signal callback.
        if (signalData.isNotEmpty() && data.network.config
                .getInt("cache_signals", 0) == 1
        ) {
            if (CasSettingsHolder.settings.debugMode) {
                Log.println(Log.VERBOSE, "CAS.AI", "$logTag: Apply signal data from cache")
            }
            onSignalsReceived(signalData)
            return
        }
        signalData = ""
        request.setSignalCallback(this)
        request.initAdapter()
    }

    /**
     * A bid counts as expired unless markup is present and expireTime is set and not yet passed.
     * Unlike isAvailable, an expireTime of 0 counts as expired here.
     */
    final override fun isExpired(): Boolean {
        if (bidResponse != null) {
            val expireTime = expireTime
            if (expireTime != 0L && expireTime >= System.currentTimeMillis()) {
                return false
            }
        }
        return true
    }

    /**
     * Both a null and an empty adm give null, which parseBidResponse rejects. Subclasses may
     * extract markup differently.
     */
    open fun getAdMarkup(bid: Bid): String? {
        return bid.adm.orEmpty().ifEmpty { null }
    }

    /**
     * Every notice request gets these headers. With openRtbVersion 6 the version header reads 2.6.
     * Device user agent and country code are added only when known.
     */
    fun buildHttpRequest(url: String): Request.Builder {
        val builder = Request.Builder().url(url).header(
            "User-Agent",
            "CAS/${CasSettingsHolder.version()}"
        )
            .addHeader("X-OpenRTB-Version", "2.$openRtbVersion")
        ServiceLocator.appInfo.userAgent?.let { builder.addHeader("X-Device-User-Agent", it) }
        ServiceLocator.location.countryCode?.let { builder.addHeader("X-Country-Code", it) }
        return builder
    }

    /**
     * An error with code 0 can still proceed with empty signals when the network config's
     * empty_signals is 1. That key defaults to 1 for network ids 15 and 25 and to 0 for all
     * others. Any other error fails the load.
     */
    final override fun onBidError(error: AdError) {
        if (error.code == 0) {
            val config = data.network.config
            if (config.getInt(
                    "empty_signals",
                    if (config.networkId == 15 || config.networkId == 25) 1 else 0
                ) == 1
            ) {
                if (CasSettingsHolder.settings.debugMode) {
                    Log.println(Log.VERBOSE, "CAS.AI", "$logTag: Apply empty signal data")
                }
                onSignalsReceived("")
                return
            }
        }
        onAdFailedToLoad(request, error)
    }

    /**
     * Failures are reported through request.onLoadFailed rather than thrown. Any exception,
     * including a reply that is not a JSON object, is wrapped in ContentLoadException.
     */
    fun parseBidResponse(response: Response) {
        try {
            val body = response.readBody()
            if (response.code == 204) {
                request.onLoadFailed(AdError.NO_FILL)
                return
            }

            if (response.code != 200) {
                // Client errors map to code 10 and every other status to 0; for example, 404 gives
                // 10 and 503 gives 0. The body goes into the message.
                val code =
                    if (response.code in 400..499) 10 else 0
                request.onLoadFailed(AdError(code, "Invalid Bid request ${response.code} $body"))
                return
            }

            if (body.isNullOrEmpty()) {
                if (CasSettingsHolder.settings.debugMode) {
                    Log.println(Log.VERBOSE, "CAS.AI", "$logTag: Bid Response with empty json body")
                }
                request.onLoadFailed(AdError.NO_FILL)
                return
            }

            if (MediationApi.isLogEnabled()) {
                // Each log line holds at most 3500 characters of the body.
                for (line in body.chunked(3500)) {
                    if (CasSettingsHolder.settings.debugMode) {
                        Log.println(Log.VERBOSE, "CAS.AI", "$logTag: (DEBUG) Response: $line")
                    }
                }
            }

            val json = JSONTokener(body).nextValue() as JSONObject
            val jsonBid = BidParser.parseBid(json, auctionId)
            if (jsonBid == null) {
                request.onLoadFailed(AdError(0, BidParser.readError(json)))
                return
            }

            bid = jsonBid
            request.costPerMille = jsonBid.price
            // A price under 0.001 is treated as no price. Test mode substitutes 1.0; otherwise the
            // bid fails.
            if (request.costPerMille < 0.001) {
                if (ServiceLocator.isTestMode()) {
                    request.costPerMille = 1.0
                } else {
                    failBid(9)
                    return
                }
            }

            request.bidResponse = getAdMarkup(jsonBid)
            if (bidResponse.isNullOrEmpty()) {
                failBid(7)
                return
            }

            // An empty currency is accepted as well as USD.
            if (jsonBid.currency.isNotEmpty() && jsonBid.currency != "USD") {
                failBid(10)
                return
            }

            // Bid response stays valid for 10 minutes
            expireTime = System.currentTimeMillis() + 600000
            request.onContentLoaded(null, this)
        } catch (e: Throwable) {
            request.onLoadFailed(ContentLoadException("Parse bid response failed", e))
        }
    }

    final override fun onAdLoaded(request: MediationRequest, ad: MediationAd) {
        super.onAdLoaded(request, ad)
        // The ad reference is dropped only after the base class has handled the load.
        this.ad = null
    }

    /**
     * Available only with markup, not pending, and either no expiry set or an expiry still in the
     * future. Once expired, it tells the listener, logging anything the listener throws, and then
     * reports a loss, which clears the bid through destroyAd.
     */
    final override fun isAvailable(): Boolean {
        if (bidResponse != null && !isPending()) {
            if (expireTime == 0L || expireTime > System.currentTimeMillis()) {
                return true
            }
            runCatching {
                listener?.onAdExpired(this)
            }.onFailure {
                Log.println(
                    Log.ERROR,
                    "CAS.AI",
                    "$logTag: Expire" + ThrowableFormatter.format(it, StringBuilder(": "))
                )
            }

            notifyLoss(102, 0.0, 33)
        }
        return false
    }

    /**
     * Clears every per-auction value, including the request's markup and price, before the base
     * cleanup. Afterwards isAvailable returns false and isExpired returns true.
     */
    final override fun destroyAd() {
        expireTime = 0
        auctionId = ""
        signalData = ""
        bid = null
        request.apply {
            bidResponse = null
            costPerMille = 0.0
        }
        super.destroyAd()
    }

    companion object {
        @JvmStatic
        fun fetchBid(bidder: BidderBase) {
            try {
                bidder.doFetch(bidder.endpoint)
            } catch (t: Throwable) {
                bidder.request.onLoadFailed(ContentLoadException("Fetch bid failed", t))
            }
        }
    }
}
