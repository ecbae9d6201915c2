/*
 * Runs one ad request across a bidding auction and a waterfall of mediated units. onRequest stores
 * the content request, seeds the price floor from it and decides whether only bidding is used.
 * startRequest then raises the floor from units that are already loaded, starts the waterfall when
 * it is not automatic, and hands the auction to a background executor. resolveWinner waits until
 * both sources have finished, then compares their best units by cost per mille, tells the loser
 * and delivers the winner. With no winner it either retries at a lower priority or reports the
 * highest-ranked error. currentAd, floor and priority are the state shared by these steps.
 */
package com.velvovik.internal.mediation

import ads.AdError
import ads.AdSourceNames
import settings.CasSettingsHolder

import android.app.Activity
import android.util.Log


import com.velvovik.internal.ReferenceHolder
import com.velvovik.internal.ThrowableFormatter
import com.velvovik.internal.bidding.BidAuction
import com.velvovik.internal.content.ContentAdRequest
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.LogTagged
import com.velvovik.mediation.core.MediationHandler
import com.velvovik.mediation.core.MediationRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.BackgroundExecutor

internal class MediationController(
    private val format: AdFormat,
    val bidding: BidAuction,
    val waterfall: Waterfall,
    var priority: Int,
    private val autoWaterfall: Boolean
) : LogTagged, MediationHandler {

    /**
     * Uses the pending request's tag while there is one, and the format label otherwise.
     */
    override val logTag: String
        get() = currentAd?.logTag ?: format.label

    /**
     * Highest cost per mille seen for the current request. applyFloor only raises it, and
     * resolveWinner resets it to 0 once it gets past its waiting checks.
     */
    var floor = 0.0
    var currentAd: ContentAdRequest? = null
    /**
     * Set for each request in onRequest. When true, the waterfall is skipped in startRequest,
     * loadNextAd and resolveWinner.
     */
    private var biddingOnly = false
    private val activityHolder = ReferenceHolder<Activity>(null)

    /**
     * Returns true only when priority was above 0 and so was changed. A win drops it straight to
     * 0. A loss lowers it by one, except 100, which drops to 0: 3 becomes 2, while 100 becomes 0.
     * On reaching 0 the waterfall start index goes back to 0, unless it is negative, and the
     * auction's priority is set to 0 as well.
     */
    fun tryDecreasePriority(winner: Boolean): Boolean {
        if (priority > 0) {
            if (winner) {
                priority = 0
            } else {
                if (priority != 100) {
                    priority -= 1
                } else priority = 0
            }
            if (priority == 0) {
                if (waterfall.startIndex >= 0)
                    waterfall.startIndex = 0
                bidding.priority = 0
            }
            return true
        }
        return false
    }

    override fun onRequest(request: MediationRequest) {
        val contentRequest = request as ContentAdRequest
        // The request's own price seeds the floor before any unit is looked at.
        applyFloor(contentRequest.costPerMille)

        // Bidding-only needs at least one bid unit and the cas_mediation_bid_only parameter to be
        // present; the parameter's value is not checked.
        biddingOnly = bidding.units.size > 0
                && request.getParameter("cas_mediation_bid_only") != null
        if (biddingOnly && CasSettingsHolder.settings.debugMode)
            Log.println(Log.DEBUG, "CAS.AI", logTag + ": Request use Bidding Only mode")

        currentAd = contentRequest
        startRequest()
    }

    fun loadNextAd() {
        // In bidding-only mode, or without auto waterfall, this goes straight to resolving;
        // otherwise the waterfall continues with this controller as its handler.
        if (biddingOnly || !autoWaterfall) resolveWinner()
        else waterfall.start(this)
    }

    fun startRequest() {
        currentAd ?: return
        if (priority > 0) {
            // In bidding-only mode both priorities drop to 0 at once, so a later failure is
            // reported instead of retried.
            if (biddingOnly) {
                bidding.priority = 0
                priority = 0
            } else
                if (CasSettingsHolder.settings.debugMode) Log.println(
                    Log.VERBOSE,
                    "CAS.AI",
                    logTag + ": " + "Begin request with priority $priority"
                )
        }
        // Units that have already loaded raise the floor to their price. For example, a floor of
        // 1.0 and a ready bid at 2.5 give a floor of 2.5.
        bidding.findBestUnit()?.let { bestBid ->
            applyFloor(bestBid.request.costPerMille)
        }
        if (!biddingOnly) {
            waterfall.findReadyUnit()?.let { bestUnit ->
                applyFloor(bestUnit.request.costPerMille)
            }

            // With auto waterfall the waterfall is not started here; loadNextAd starts it.
            if (!autoWaterfall) {
                waterfall.start(this)
            }
        }

        bidding.let { auction ->
            auction.mediation = this
            if (auction.canStartRequest()) {
                if (CasSettingsHolder.settings.debugMode) Log.println(
                    Log.VERBOSE,
                    "CAS.AI",
                    auction.logTag + ": Begin request"
                )
                auction.running = true
                BackgroundExecutor.execute(auction)
                return
            }
        }
    }

    fun resolveWinner() {
        // Resolution goes on only when the auction can start again and, unless bidding-only, the
        // waterfall's nextIndex has reached its unit count; otherwise it logs and returns until a
        // later call.
        if (!bidding.canStartRequest()) {
            if (CasSettingsHolder.settings.debugMode) Log.println(
                Log.DEBUG,
                "CAS.AI",
                bidding.logTag + ": Waiting for completion"
            )
            return
        }

        if (!biddingOnly && waterfall.nextIndex < waterfall.units.size) {
            if (CasSettingsHolder.settings.debugMode) Log.println(
                Log.DEBUG,
                "CAS.AI",
                waterfall.logTag + ": Waiting for completion"
            )
            return
        }

        val adRequest = currentAd
        // With no request or no callback, the request is dropped and given a null error.
        if (adRequest == null || adRequest.getCallback() == null) {
            if (CasSettingsHolder.settings.debugMode) Log.println(
                Log.DEBUG,
                "CAS.AI",
                logTag + ": Ad Container is not exist"
            )
            currentAd = null
            adRequest?.deliverError(error = null)
            return
        }

        // Find the best from the waterfall and bidding auction.
        var winnerHandler: AuctionListener = bidding
        var loserHandler: AuctionListener = waterfall
        var winnerUnit = bidding.findBestUnit()
        var loserUnit = if (biddingOnly) null else waterfall.findReadyUnit()
        // The waterfall wins when there is no bid, or when its ready unit costs strictly more. A
        // bid at 1.2 against a waterfall at 1.5 swaps them, while a tie at 1.5 keeps the bid.
        if (winnerUnit == null
            || loserUnit != null
            && winnerUnit.request.costPerMille < loserUnit.request.costPerMille
        ) { // Swap
            winnerHandler = waterfall
            loserHandler = bidding

            // Swap
            val replace = winnerUnit
            winnerUnit = loserUnit
            loserUnit = replace
        }
        floor = 0.0

        if (winnerUnit != null) {
            if (CasSettingsHolder.settings.debugMode) Log.println(Log.DEBUG, "CAS.AI", logTag + ": Ads status: Loaded")
            tryDecreasePriority(true)

            // If the winner gives no ad, resolution starts over from the top.
            val bestAd = winnerUnit.prepareToPresent()
            if (bestAd == null) {
                Log.println(Log.ERROR, "CAS.AI", logTag + ": Win unit return null from free ad")
                resolveWinner()
                return
            }

            // Only a loser that had a ready unit is logged and told which unit won.
            loserUnit?.let { free ->
                val ad = free.ad
                if (CasSettingsHolder.settings.debugMode) {
                    val net = if (ad == null) "null" else {
                        // Source id 32 shows the ad's own source name; any other id is named
                        // through AdSourceNames.
                        if (ad.sourceId == 32) ad.sourceName
                        else AdSourceNames.getName(ad.sourceId)
                    }

                    val cost = free.request.costPerMille
                    val rs = "Loss with " + "$" + ServiceLocator.priceFormat.format(cost)
                    Log.println(Log.DEBUG, "CAS.AI", loserHandler.logTag + " > $net: $rs")
                }

                loserHandler.notifyWinner(winnerUnit)
            }
            if (CasSettingsHolder.settings.debugMode) {
                val net = if (bestAd.sourceId == 32) bestAd.sourceName
                else AdSourceNames.getName(bestAd.sourceId)

                val cost = bestAd.costPerMille
                val rs = "Won with " + "$" + ServiceLocator.priceFormat.format(cost)
                Log.println(Log.DEBUG, "CAS.AI", winnerHandler.logTag + " > $net: $rs")
            }

            winnerHandler.selectWinner(winnerUnit, loserUnit)

            // Clearing the request before the callback means none is left pending even if the
            // callback throws, which is only logged.
            currentAd = null
            try {
                adRequest.onContentLoaded(winnerUnit.request, bestAd)
            } catch (e: Throwable) {
                Log.println(
                    Log.ERROR,
                    "CAS.AI",
                    logTag + ": " + "On Load success callback failed" + ThrowableFormatter.format(e, StringBuilder(": "))
                )
            }
            return
        }

        // With no winner, the highest-ranked error across all bid and waterfall units is kept,
        // starting from AdError(0) when no unit has an error.
        var mostError = AdError(0)
        var i = 0
        var length = bidding.units.size
        while (i < length) {
            val err = bidding.units[i++].error
            if (err != null && mostError.rank() < err.rank()) {
                mostError = err
            }
        }
        i = 0
        length = waterfall.units.size
        while (i < length) {
            val err = waterfall.units[i++].error
            if (err != null && mostError.rank() < err.rank()) {
                mostError = err
            }
        }

        // While priority is above 0, a failure lowers it and restarts the request instead of
        // reporting.
        if (tryDecreasePriority(false)) {
            startRequest()
            return
        }
        if (CasSettingsHolder.settings.debugMode) Log.println(Log.DEBUG, "CAS.AI", logTag + ": " + "Ads status: $mostError")

        currentAd?.let { contentRequest ->
            currentAd = null
            contentRequest.onLoadFailed(mostError)
        }
    }

    fun penalizeUnits(auction: AuctionListener, sourceId: Int, error: AdError) {
        // Each unit of the given auction whose network id matches sourceId is destroyed, penalized
        // as a long load with the error, and logged as a warning.
        for (i in 0 until auction.getUnitCount()) {
            auction.getUnit(i).apply {
                if (data.network.id == sourceId) {
                    destroyAd()
                    applyErrorPenalty(error, isLongLoading = true)
                    setActivityContext(this, auction)

                    Log.println(
                        Log.WARN, "CAS.AI",
                        logTag + ": " + "Ad Unit get penalty with error: $error"
                    )
                }
            }
        }
    }

    fun applyFloor(forFloor: Double) {
        // Only raises the floor; an equal or lower price leaves it unchanged.
        if (floor < forFloor) {
            floor = forFloor
            if (CasSettingsHolder.settings.debugMode) Log.println(
                Log.DEBUG, "CAS.AI",
                logTag + ": " + "Apply request floor $forFloor"
            )
        }
    }

    fun setActivityContext(unit: MediatedAd, handler: AuctionListener) {
        activityHolder.reference?.get()
    }
}
