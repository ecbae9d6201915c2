/*
 * Tracks one mediation unit's ad through loading, presentation and destruction, and decides when
 * it may be retried. As the load callback it stores the ad or error and forwards each outcome to
 * an auction listener held only weakly, so a collected listener just leads to a warning. Numeric
 * states drive the flow: 10 or more counts as loaded, and prepareToPresent, applyErrorPenalty and
 * destroyAd set it back to 11 or 2. Failures store a future time on the request through
 * applyErrorPenalty, which canPresent later reads.
 */
package com.velvovik.internal.mediation

import ads.AdError
import ads.AdSourceNames
import android.util.Log
import settings.CasSettingsHolder
import com.velvovik.internal.ReferenceHolder
import com.velvovik.internal.ThrowableFormatter
import com.velvovik.internal.content.ContentAdRequest
import com.velvovik.internal.content.ContentLoadException
import com.velvovik.internal.services.AnalyticsEventTask
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.api.AdLoadCallback
import com.velvovik.mediation.core.ExpirableInfo
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationInfo
import com.velvovik.mediation.core.MediationRequest
import com.velvovik.mediation.core.MediationBid
import com.velvovik.mediation.core.SingleAd
import com.velvovik.sdk.base.BackgroundExecutor
import java.lang.ref.WeakReference
import kotlin.math.min

/**
 * The unit is its own load callback, so the network reports results straight to this object.
 */
open class MediatedAd (val data: MediationUnit, val request: ContentAdRequest)
    : AdLoadCallback {

    var info: MediationInfo? = null
    var ad: MediationAd? = null
    var error: AdError? = null

    /**
     * Weak, so this ad does not keep its auction listener alive; any read may find null.
     */
    val responseHandlerRef = ReferenceHolder<Any>(null)

    /**
     * The value -1 means the penalty step has not yet been seeded from the floor penalty setting.
     */
    var penaltyCounter: Int = -1

    var state: Int = 1

    /**
     * Falls back to "Unlinked" when no live listener is attached.
     */
    override val logTag: String
        get() = ((responseHandlerRef.reference?.get() as AuctionListener?)?.logTag ?: "Unlinked") +
                " > " + data.identifier

    /**
     * Reads fall back to the network's values when no ad is stored; writes are dropped in that
     * case.
     */
    var sourceId: Int
        get() = ad?.sourceId ?: data.network.sourceId
        set(value) { ad?.sourceId = value }

    var sourceName: String
        get() = ad?.sourceName ?: data.network.name
        set(value) { ad?.sourceName = value }

    var costPerMille: Double
        get() = request.costPerMille
        set(value) { request.costPerMille = value }

    fun isLoaded(): Boolean {
        return state >= 10
    }

    /**
     * Needs a stored, unexpired ad in a state below 10; with no ad the comparison with false
     * fails, so it returns false.
     */
    open fun isAvailable(): Boolean = !isLoaded() && ad?.isExpired() == false

    /** The unit's request is still waiting for its load to end. */
    fun isPending(): Boolean = request.isPending()

    /**
     * In state 11 a kept SingleAd that can no longer be presented is destroyed and false returned,
     * otherwise true after logging. In other unloaded states the answer comes from the time set by
     * applyErrorPenalty, and a loaded unit returns true.
     */
    fun canPresent(): Boolean {
        if (state == 11) {
            val single = ad as? SingleAd

            if (single == null || !single.isPresentable) {
                destroyAd()
                return false
            }

            val current = ad
            if (CasSettingsHolder.settings.debugMode) {
                val source = if (current == null) "null"
                else if (current.sourceId == 32) current.sourceName
                else AdSourceNames.getName(current.sourceId)
                Log.println(Log.VERBOSE, "CAS.AI", logTag + " > " + source + ": Skipped as Single Ad in use")
            }
        } else if (!isLoaded()) {
            // Zero means no penalty is set. Example: a time 4000 ms ahead gives a waiting time of
            // 4000 and returns true; once it has passed, false.
            val penalty = request.loadStartTime
            if (penalty == 0L) {
                return false
            }

            val waitingTime = penalty - System.currentTimeMillis()
            if (waitingTime > 0) {
                if (CasSettingsHolder.settings.debugMode) {
                    Log.println(Log.VERBOSE, "CAS.AI", "$logTag: Skipped with penalty $waitingTime ms")
                }
                return true
            }
            return false
        }
        return true
    }

    fun setResponseHandler(handler: AuctionListener?) {
        responseHandlerRef.reference = if (handler != null) WeakReference(handler) else null
    }

    override fun onAdLoaded(request: MediationRequest, ad: MediationAd) {
        // Clearing the penalty first also resets the state to 2, unless it is 16, before the
        // handler is told.
        applyErrorPenalty(null, false)
        // An ad that is this object itself is not stored, so the field never points back to the
        // callback.
        this.ad = if (ad === this) null else ad
        this.penaltyCounter = -1
        val handler = responseHandlerRef.reference?.get() as AuctionListener?
        if (handler == null) {
            Log.println(Log.WARN, "CAS.AI", "$logTag: Response Handler not set")
            return
        }
        handler.onAdLoadResult(this, true)
    }

    override fun onAdFailedToLoad(request: MediationRequest, error: AdError) {
        // Errors with code 8 keep the stored ad; all others destroy it before the penalty is
        // applied.
        if (error.code != 8) {
            destroyAd()
        }
        applyErrorPenalty(error, false)
        val handler = responseHandlerRef.reference?.get() as AuctionListener?
        if (handler == null) {
            Log.println(Log.WARN, "CAS.AI", "$logTag: Response Handler not set")
            return
        }
        handler.onAdLoadResult(this, false)
    }

    override fun onBidLoaded(request: MediationRequest, info: MediationInfo?) {
        this.info = info
        if (info is ExpirableInfo) {
            info.fieldExpired = false
        }
        // In state 10 the request timeout restarts at 10000 ms so the content can finish loading.
        if (state == 10) {
            // Extra time to full load Ad Content
            this.request.cancelTimeout()
            BackgroundExecutor.schedule(10000, this.request)
        }
    }

    /**
     * A SingleAd stays stored and moves to state 11 for reuse; any other ad is handed over and the
     * field cleared. Error and bid response are cleared in both cases.
     */
    open fun prepareToPresent(): MediationAd? {
        val ad = this.ad

        if (CasSettingsHolder.settings.debugMode) {
            val source = if (ad == null) "null"
            else if (ad.sourceId == 32) ad.sourceName
            else AdSourceNames.getName(ad.sourceId)
            Log.println(Log.VERBOSE, "CAS.AI", "$logTag > $source: Prepare Ad to present")
        }

        if (ad is SingleAd) {
            state = 11
        } else {
            this.ad = null
            state = 2
        }
        error = null
        request.bidResponse = null
        return ad
    }

    open fun destroy() {
        destroyAd()
    }

    /**
     * Reads floor_penalty_sec from the network config, 60 when absent; it seeds the growing
     * penalty below.
     */
    open fun getFloorPenaltySec() : Int {
        return data.network.config.getInt("floor_penalty_sec", 60)
    }

    fun applyErrorPenalty(error: AdError?, isLongLoading: Boolean) {
        this.error = error

        // State 16 is kept across penalties; every other state returns to 2.
        if (state != 16) {
            state = 2
        }

        if (error == null) {
            request.loadStartTime = 0L
            penaltyCounter = -1
            return
        }

        // The result is stored on the request: 0 means no wait, otherwise a future time, such as
        // ten minutes for codes 2 and 6, or for code 8 on a test device, and ten seconds for code
        // 9.
        val loadStartTime = when (error.code) {
            1 -> 0L
            2, 6 -> System.currentTimeMillis() + 600_000L
            8 -> System.currentTimeMillis() +
                    if (ServiceLocator.deviceInfo.isTestDevice()) 600_000L else 10_000L
            9 -> System.currentTimeMillis() + 10_000L
            10 -> {
                // Code 10 also sends an analytics event in the background before setting a
                // ten-minute wait.
                val task = AnalyticsEventTask(4, request.casId, error, sourceId, request.format, data)
                BackgroundExecutor.execute(task)
                System.currentTimeMillis() + 10 * 60_000L
            }
            else -> {
                // Long loads and content load errors wait ten minutes without touching the
                // counter.
                if (isLongLoading || error is ContentLoadException) {
                    System.currentTimeMillis() + 10 * 60_000L
                } else {
                    if (penaltyCounter == -1) {
                        // Init penalty counter
                        penaltyCounter = getFloorPenaltySec()
                    }

                    // A floor penalty of 0 keeps the counter at 0, so such failures never wait.
                    if (penaltyCounter == 0) {
                        0L
                    } else {
                        // Increase penalty counter with cap
                        penaltyCounter = min(penaltyCounter / 3 + penaltyCounter, 500)

                        System.currentTimeMillis() + penaltyCounter * 1000L
                    }
                }
            }
        }
        request.loadStartTime = loadStartTime
    }

    open fun destroyAd() {
        // The field is cleared before destroy runs, and any throwable it raises is logged instead
        // of thrown; state, error and timeout are reset even when no ad was stored.
        val ad = ad
        if (ad != null) {
            if (CasSettingsHolder.settings.debugMode) {
                val tag = if (ad.sourceId == 32) ad.sourceName else AdSourceNames.getName(ad.sourceId)
                Log.println(Log.VERBOSE, "CAS.AI", logTag + " > " + tag + ": Destroy " + (
                           if (ad is MediationBid) "Bid" else "Ad"))
            }
            this.ad = null
            try {
                ad.destroy()
            } catch (e: Throwable) {
                Log.println(Log.ERROR, "CAS.AI", logTag + ": On Destroy" + ThrowableFormatter.format(e, StringBuilder(": ")))
            }
        }
        state = 2
        error = null
        request.cancelTimeout()
    }
}
