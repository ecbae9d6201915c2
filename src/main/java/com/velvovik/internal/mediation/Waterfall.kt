/*
 * Walks an array of MediatedAd units one at a time on BackgroundExecutor and drives a
 * MediationController. start links the controller, resets an exhausted cursor and schedules run.
 * run skips ineligible units, reuses a ready compatible one or starts loading the next, while
 * onAdLoadResult advances the cursor after a failure and schedules run again. finish marks the
 * cursor exhausted, logs a state string and asks the controller to resolve a winner.
 */
package com.velvovik.internal.mediation

import ads.AdError
import ads.AdSourceNames
import android.util.Log
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.core.MediationBid
import com.velvovik.sdk.base.BackgroundExecutor
import settings.CasSettingsHolder

internal class Waterfall(val units: Array<MediatedAd>, trackStartIndex: Boolean) : Runnable,
    AuctionListener {

    /**
     * Set by start; until then run and onAdLoadResult return at once.
     */
    private var controller: MediationController? = null
    /**
     * -1 turns tracking off; otherwise holds the index of the last reused ready unit so start can
     * resume near it.
     */
    var startIndex = if (trackStartIndex) 0 else -1
    /**
     * Starting at units.size makes the first start treat the cursor as exhausted and reset it.
     */
    var nextIndex = units.size

    init {
        for (unit in units)
            unit.setResponseHandler(this)
    }

    override fun run() {
        val controller = controller ?: return
        if (ServiceLocator.postponeFlow(this)) {
            if (CasSettingsHolder.settings.debugMode)
                Log.println(Log.VERBOSE, "CAS.AI", "$logTag: Request was postponed")
            return
        }
        val adRequest = controller.currentAd
        if (adRequest == null) {
            if (CasSettingsHolder.settings.debugMode) Log.println(
                Log.DEBUG,
                "CAS.AI",
                "$logTag: Skipped with no load params"
            )
            finish(controller)
            return
        }
        while (nextIndex < units.size) {
            val next = units[nextIndex]
            if (next.data.lvl < controller.priority) {
                nextIndex++
                continue
            }

            val floor = controller.floor
            // A unit priced below the floor ends the whole scan, so floor 2.0 and a unit at 1.5
            // lead straight to finish.
            if (floor > 0.0 && next.request.costPerMille < floor) {
                if (CasSettingsHolder.settings.debugMode)
                    Log.println(Log.DEBUG, "CAS.AI", "$logTag: Skipped with floor $floor")
                break
            }

            // State 10: the unit is already loading
            if (next.state == 10) return
            if (next.canPresent()) {
                nextIndex++
                continue
            }
            if (next.isAvailable()) {
                // A reused unit raises the floor to its price, and the break goes to finish, which
                // resolves the winner.
                if (adRequest.isCompatible(next.request)) {
                    controller.setActivityContext(next, this)
                    controller.applyFloor(next.request.costPerMille)
                    if (startIndex >= 0) startIndex = nextIndex
                    break
                }
                if (CasSettingsHolder.settings.debugMode)
                    Log.println(
                        Log.DEBUG,
                        "CAS.AI",
                        "${next.logTag}: The ad will be destroyed due to a change in the requested ad size."
                    )
                // After destroying the mismatched ad, the same unit falls through and is reloaded.
                next.destroyAd()
            }
            if (next.state != 10) {
                // Clears the old result and marks the unit loading before wiring callbacks, then
                // returns to wait for onAdLoadResult.
                next.error = null
                next.ad = null
                next.state = 10
                next.request.apply {
                    bindContentCallback(adRequest)
                    setCallback(next)
                    initAdapter()
                }
            }
            controller.setActivityContext(next, this)
            return
        }
        // A scan that ran off the end resets tracking to 0.
        if (startIndex >= 0 && nextIndex >= units.size)
            startIndex = 0
        finish(controller)
    }

    override fun selectWinner(winner: MediatedAd, other: MediatedAd?) = Unit

    override fun notifyWinner(winner: MediatedAd) = Unit

    override fun onAdLoadResult(unit: MediatedAd, success: Boolean) {
        val controller = controller ?: return
        // Captured before any increment so the check below uses the cursor as it stood.
        val index = nextIndex
        // MediationBid counts as a failure: it is penalized and the iteration continues.
        if (success) {
            if (unit.ad is MediationBid) {
                val error = AdError(10, "Bid Ad not supported in the processing")
                val ad = unit.ad
                // Uses sourceName for source id 32 and otherwise the name looked up from the
                // source id.
                val adapter = if (ad == null) "null"
                else if (ad.sourceId == 32) ad.sourceName
                else AdSourceNames.getName(ad.sourceId)
                Log.println(Log.ERROR, "CAS.AI", unit.logTag + " > " + adapter + ": " + error)
                unit.destroyAd()
                unit.applyErrorPenalty(error, true)
                controller.setActivityContext(unit, this)
            } else {
                // On success the cursor is not advanced.
                controller.applyFloor(unit.request.costPerMille)
            }
        } else if (index < units.size && units[index] === unit) {
            nextIndex++
            controller.setActivityContext(unit, this) // continue iteration
        }
        // Once finish has exhausted the cursor, nothing is rescheduled.
        if (index < units.size) BackgroundExecutor.execute(this)
    }

    fun findReadyUnit(): MediatedAd? {
        // Searches the whole array in order, ignoring the cursor.
        for (unit in units) if (unit.isAvailable()) return unit
        return null
    }

    fun start(controller: MediationController) {
        this.controller = controller
        if (nextIndex >= units.size) {
            // Reset expired iterator
            nextIndex = startIndex / 2
            if (CasSettingsHolder.settings.debugMode)
                Log.println(Log.VERBOSE, "CAS.AI", "$logTag: Begin request from place $nextIndex")
        }
        BackgroundExecutor.execute(this)
    }

    fun finish(controller: MediationController) {
        nextIndex = units.size
        if (CasSettingsHolder.settings.debugMode) {
            val tag = StringBuilder().append(logTag).append(": ")
            if (units.isNotEmpty()) {
                val symbols = StringBuilder()
                for (unit in units) {
                    // '_' for states 1 and 15, '~' loading, '>' state 16, then '+' available, '*'
                    // no error, '-' failed, so "+~__" is a typical line.
                    val symbol = when (unit.state) {
                        1, 15 -> '_'
                        10 -> '~'
                        16 -> '>'
                        else -> if (unit.isAvailable()) '+' else if (unit.error == null) '*' else '-'
                    }
                    symbols.append(symbol)
                }
                Log.println(Log.VERBOSE, "CAS.AI", tag.append(symbols).append("").toString())
            }
        }
        controller.resolveWinner()
    }

    override val logTag: String
        get() {
            val controllerTag = controller?.logTag ?: "Unlinked"
            return "$controllerTag > Waterfall"
        }

    override fun getUnitCount(): Int = units.size
    override fun getUnit(index: Int): MediatedAd = units[index]
}
