/*
 * Runs one bidding round over a fixed set of bid units for a linked MediationController and
 * settles the result between them. The constructor registers the auction as the response handler
 * of each unit. run() checks that the controller's current request can be served, keeps cached
 * bids that still fit it, and restarts the other units under one shared request id. Unit results
 * come back through onAdLoadResult, which pushes the unit's price into the controller's floor and
 * queues the next load. selectWinner and notifyWinner send loss notices to the units with the
 * winning price and source.
 */
package com.velvovik.internal.bidding

import android.util.Log
import ads.AdSourceNames
import com.velvovik.internal.mediation.AuctionListener
import com.velvovik.internal.mediation.MediatedAd
import com.velvovik.internal.mediation.MediationController
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.core.BannerRequest
import com.velvovik.sdk.base.BackgroundExecutor
import settings.CasSettingsHolder
import java.util.UUID

internal class BidAuction(
    internal val units: Array<AbstractBidAd>,
    var priority: Int
) : AuctionListener, Runnable {

    /**
     * Null until linked. While it is null, run() and onAdLoadResult return at once and logTag uses
     * "Unlinked".
     */
    var mediation: MediationController? = null
    /**
     * While this is true, canStartRequest reports false. Every exit of run() except a postponed
     * flow resets it.
     */
    var running = false

    init {
        for (unit in units) {
            unit.setResponseHandler(this)
        }
    }

    final override val logTag: String
        get() {
            val tag = mediation?.logTag ?: "Unlinked"
            return "$tag > Bidding"
        }

    final override fun getUnitCount(): Int {
        return units.size
    }

    final override fun getUnit(index: Int): MediatedAd {
        return units[index]
    }

    /**
     * Returns the available unit with the highest cost per mille, or null if no unit is available.
     * Ties go to the later unit because the current best is kept only when it is strictly higher:
     * with available prices 1.0, 2.0, 2.0 the third unit wins.
     */
    fun findBestUnit(): MediatedAd? {
        var bestUnit: MediatedAd? = null
        for (unit in units) {
            if (!unit.isAvailable()) continue
            if (bestUnit == null || !(bestUnit.request.costPerMille > unit.request.costPerMille)) {
                bestUnit = unit
            }
        }
        return bestUnit
    }

    /**
     * Each unit of this auction gets a loss notice with code 103, the winner's price and the
     * winner's source id.
     */
    override fun notifyWinner(winner: MediatedAd) {
        val price = winner.request.costPerMille
        val loserId = 103
        val winId = winner.sourceId
        for (unit in units) {
            unit.notifyLoss(loserId, price, winId)
        }
    }

    /**
     * Returns false while running is set or while any unit is in state 10, so no further load is
     * queued then.
     */
    fun canStartRequest(): Boolean {
        if (running) return false
        for (unit in units) {
            if (unit.state == 10) return false
        }
        return true
    }

    /**
     * The cast throws if the winner is not an AbstractBidAd. The clearing price starts at the
     * other ad's price, or 0.0 without one. It is then raised to the best price among the other
     * available units, and that unit's source id becomes the auction level. Each such unit gets a
     * loss notice with code 102. Example: another ad at 1.5 and units at 1.2 and 2.0 give a
     * clearing price of 2.0 with the second unit's source id.
     */
    override fun selectWinner(winner: MediatedAd, adn: MediatedAd?) {
        winner as AbstractBidAd
        var clearingPrice = adn?.request?.costPerMille ?: 0.0
        var clearingValue = if (adn != null && adn.ad != null) {
            adn.ad!!.sourceId
        } else 33

        val loserId = 102
        val winValue = winner.request.costPerMille
        val winId = winner.sourceId
        for (unit in units) {
            if (unit === winner || !unit.isAvailable()) continue
            val unitCpm = unit.request.costPerMille
            if (clearingPrice < unitCpm) {
                clearingPrice = unitCpm
                clearingValue = unit.sourceId
            }
            unit.notifyLoss(loserId, winValue, winId)
        }
        winner.auctionLevel = clearingValue
        winner.clearingPrice = clearingPrice
    }

    final override fun onAdLoadResult(unit: MediatedAd, success: Boolean) {
        val controller = mediation ?: return
        controller.setActivityContext(unit, this)
        // The floor is applied again on the executor just before loadNextAd, so the load sees this
        // unit's price even if the floor changed after posting.
        controller.applyFloor(unit.request.costPerMille)
        if (canStartRequest()) {
            BackgroundExecutor.execute {
                controller.applyFloor(unit.request.costPerMille)
                controller.loadNextAd()
            }
        }
    }

    /**
     * Each early skip below resets running and calls loadNextAd, so the controller moves on
     * instead of waiting for this auction.
     */
    final override fun run() {
        val controller = mediation ?: return
        val request = controller.currentAd
        if (request == null) {
            if (CasSettingsHolder.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "$logTag: Skipped with no load params")
            }
            running = false
            controller.loadNextAd()
            return
        }
        if (units.isEmpty()) {
            if (CasSettingsHolder.settings.debugMode) {
                Log.println(Log.VERBOSE, "CAS.AI", "$logTag: Skip empty request")
            }
            running = false
            controller.loadNextAd()
            return
        }

        if (priority != controller.priority) {
            if (CasSettingsHolder.settings.debugMode) {
                Log.println(Log.VERBOSE, "CAS.AI", "$logTag: Skip low priority request")
            }
            running = false
            controller.loadNextAd()
            return
        }

        if (request is BannerRequest &&
            request.getSizeId() == 3
        ) {
            if (CasSettingsHolder.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "$logTag: Skipped with no support THIN size banner")
            }
            running = false
            controller.loadNextAd()
            return
        }

        // A postponed flow returns without resetting running or calling loadNextAd.
        if (ServiceLocator.postponeFlow(this)) {
            if (CasSettingsHolder.settings.debugMode) {
                Log.println(Log.VERBOSE, "CAS.AI", "$logTag: Flow was postponed")
            }
            return
        }

        val requestId = UUID.randomUUID().toString()
        for (unit in units) {
            when {
                // Pending units are left alone. An available unit whose cached bid fits the
                // request is kept, and its price is applied as the floor. An available unit that
                // no longer fits is destroyed and falls through to a restart, as does every other
                // unit.
                unit.isPending() -> continue
                unit.isAvailable() -> {
                    if (request.isCompatible(unit.request)) {
                        if (CasSettingsHolder.settings.debugMode) {
                            val adn = unit.ad
                            val bidFor = if (adn == null) "null"
                            else if (adn.sourceId == 32) adn.sourceName
                            else AdSourceNames.getName(adn.sourceId)
                            val price = ServiceLocator.priceFormat.format(unit.request.costPerMille)
                            Log.println(Log.DEBUG, "CAS.AI", "${unit.logTag} > $bidFor: Cached Bid \$$price")
                        }
                        // Hold already prepared ad instance.
                        controller.setActivityContext(unit, this)
                        controller.applyFloor(unit.request.costPerMille)
                        continue
                    }

                    if (CasSettingsHolder.settings.debugMode) {
                        Log.println(Log.DEBUG, "CAS.AI", "${unit.logTag}: The ad will be destroyed due to a change in the requested ad size.")
                    }
                    unit.destroyAd()
                }
            }
            unit.restartAuction(request, requestId, controller.floor)
            controller.setActivityContext(unit, this)
        }

        // Running is reset before the check because canStartRequest returns false while it is set.
        running = false
        if (canStartRequest()) {
            controller.loadNextAd()
        }
    }
}
