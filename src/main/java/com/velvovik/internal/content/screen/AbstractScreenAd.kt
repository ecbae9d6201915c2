/*
 * Drives the show and reload lifecycle of a full-screen ad unit built on AdContentUnit. showAd
 * runs a chain of guards: load delay, app pause, connectivity and another ad already on screen. It
 * may then pull a ready ad from the adapter's shared bidding and waterfall cache, makes this unit
 * the ad's listener, and schedules an impression timeout. The companion field visibleAd is shared
 * by every instance and marks the unit on screen; loads that finish during an impression are
 * parked in pendingAd and restored by the next loadAd. Dismissal and show failure clear visibleAd,
 * reset the ad, notify the show listener and then drop it, and reload when auto reload is on.
 */
package com.velvovik.internal.content.screen

import android.app.Activity
import android.content.Context
import android.util.Log
import ads.AdError
import ads.AdShowListener
import ads.AdSourceNames
import ads.AdType
import com.velvovik.internal.BannerViewUtils
import com.velvovik.internal.ThrowableFormatter
import com.velvovik.internal.content.AdContentUnit
import com.velvovik.internal.content.AdImpression
import com.velvovik.internal.content.ContentLoadException
import com.velvovik.internal.mediation.AdapterRegistry
import com.velvovik.internal.mediation.MediatedAd
import com.velvovik.internal.mediation.MediationController
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationRequest
import com.velvovik.mediation.core.MediationBid
import com.velvovik.mediation.core.FullscreenAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.BackgroundExecutor
import com.velvovik.sdk.base.RefreshController
import com.velvovik.sdk.base.SdkBaseConfig
import settings.CasSettingsHolder
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicLong

abstract class AbstractScreenAd(context: Context?, casId: String, format: AdFormat) : AdContentUnit<ScreenAdImpl>(context, ScreenAdImpl(format, casId)) {

    /**
     * Queue that runCacheCleanup flushes after a non-forced reset; the flush is only posted when
     * the queue has a first node.
     */
    private val events = SdkBaseConfig()

    /**
     * Ad that finished loading while this unit was on screen; onAdLoaded stores it here and the
     * next loadAd hands it back.
     */
    private var pendingAd: MediationAd? = null
    /**
     * Wall-clock millis set just before show; a later showAd call compares it with
     * screen_fail_after_sec to decide whether the visible ad is stuck.
     */
    private var shownTime = 0L
    /**
     * Last auto flag passed to showAd, reported as show_mode A or M in the shown and failure
     * events.
     */
    private var autoShow = false
    /**
     * Class of the activity that was current when show was attempted; resumeActivityClass is
     * cleared at the same moment.
     */
    var activityClass: Class<*>? = null
    var resumeActivityClass: Class<*>? = null
    private var showListenerCache: AdShowListener? = null
    /**
     * Callback list set by addExtraEvent; loadAdContent and notifyError walk it only for
     * InterstitialUnit and RewardedUnit.
     */
    private var extraEvents: SdkBaseConfig? = null

    /**
     * Backed by request.listener rather than a field here, so setting it to null after a close or
     * failure clears it on the request too.
     */
    var showListener: AdShowListener?
        get() = request.listener
        set(value) {
            request.listener = value
        }

    fun showAd(activity: Activity?, auto: Boolean) {
        // Enforced with check, so a call from another thread throws IllegalStateException before
        // any state changes.
        check(BackgroundExecutor.isMainThread()) { "Must be called on the Main application thread" }
        if (activity != null) ServiceLocator.contextService.onResumed(activity)

        val adapter = ServiceLocator.findAdapter(request.casId)
        // Event 7 records the show request before any guard runs, so it is sent even when the show
        // then fails.
        adapter?.services?.eventTracker?.createEvent(7)?.let { event ->
            event.setFormat(request.format)
            event.params.name("show_mode")
            event.params.value(if (auto) "A" else "M")
            BackgroundExecutor.execute(event)
        }

        autoShow = auto
        // A positive delay fails the show with code 11; for example, 4500 ms left logs "in 4
        // seconds" because of integer division.
        val loadDelay = getLoadDelay()
        if (loadDelay > 0) {
            if (CasSettingsHolder.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "$logTag: Ad will be available in ${loadDelay / 1000} seconds")
            }
            reportShowFailure(null, AdError(11))
            return
        }

        val config = adapter?.config
        // The pause check stays on unless the config explicitly holds false; a missing key or a
        // missing adapter config keeps it on.
        if (ServiceLocator.isAppPaused && (config == null || config.getBooleanOrNull("screenad_check_app_pause") != false)) {
            reportShowFailure(null, AdError(13))
            return
        }
        // Units whose label starts with Core skip the connection check, and the config can switch
        // it off only with an explicit false.
        if (!request.getUnitLabel().startsWith("Core")
            && (config == null || config.getBooleanOrNull("screenad_check_connection") != false)
            && !ServiceLocator.network.isConnected()
        ) {
            reportShowFailure(null, AdError.NO_CONNECTION)
            return
        }

        // Another unit, or this one, is still marked visible with an active ad, so the code
        // decides whether to refuse or to treat that ad as stuck.
        val busyAd = visibleAd
        val busyPending = busyAd?.activeAd
        if (busyAd != null && busyPending != null) {
            // With screenad_break_impr_samef true, a different unit of a different format is
            // refused at once, before the age test.
            if (busyAd != this && busyAd.request.format != request.format
                && config?.getBooleanOrNull("screenad_break_impr_samef") == true
            ) {
                reportShowFailure(null, AdError(12))
                return
            }
            val maxAgeSeconds = AdapterRegistry.getById(busyPending.sourceId).config
                .getInt("screen_fail_after_sec", 40)
            val now = System.currentTimeMillis()
            // A negative screen_fail_after_sec never times out; with the default of 40, an ad
            // shown 30 s ago blocks this show and one shown 45 s ago is treated as stuck.
            if (maxAgeSeconds < 0 || now < busyAd.shownTime + maxAgeSeconds * 1000) {
                // A second show on the same unit is dropped with only a warning, and the listener
                // is not told.
                if (busyAd == this) {
                    Log.println(Log.WARN, "CAS.AI", "$logTag: Ad show requested, but a screen ad is still being displayed")
                    return
                }
                reportShowFailure(null, AdError(12))
                return
            }

            val message = "Visible ads skipped after timeout: " + (now - busyAd.shownTime)
            // A stuck ad on this unit is only logged; on another unit it is failed through
            // onAdFailed.
            if (busyAd == this) {
                Log.println(Log.WARN, "CAS.AI", "$logTag: $message")
            } else {
                busyAd.onAdFailed(busyPending, AdError(0, message))
            }
        }

        // With nothing loaded and auto reload on, wait up to screenad_show_mct ms (default 500,
        // negative disables) for a ready ad from the adapter's cache for this format; errors and
        // timeouts are only logged.
        if (activeAd == null && isAutoReload) {
            config?.let { cfg ->
                adapter?.formatStates?.get(request.format.index)?.let { bidding ->
                    val preferTimeout = cfg.getInt("screenad_show_mct", 500)
                    if (preferTimeout >= 0) {
                        try {
                            val cached = BackgroundExecutor.callWithTimeout(preferTimeout.toLong()) {
                                findCachedFullscreen(bidding)
                            }
                            if (cached != null) {
                                attachAd(cached)
                            }
                        } catch (e: Throwable) {
                            Log.println(Log.ERROR, "CAS.AI", "$logTag: Find ad in global cache" + ThrowableFormatter.format(e, StringBuilder(": ")))
                        }
                    }
                }
            }
        }

        val mediationAd = activeAd
        if (mediationAd == null) {
            // The error depends on connectivity at this moment: NO_CONNECTION when offline,
            // NO_FILL otherwise.
            val error = if (ServiceLocator.network.isConnected()) AdError.NO_FILL else AdError.NO_CONNECTION
            reportShowFailure(null, error)
            return
        }

        // Claimed before the type and impression checks, so the failure paths below, which
        // handleFailure gates on visibleAd, treat this unit as the one on screen.
        visibleAd = this
        if (mediationAd !is FullscreenAd) {
            onAdFailed(mediationAd, AdError(0, "${mediationAd::class} must implement ${FullscreenAd::class.simpleName}"))
            return
        }
        val impression = tracker
        if (impression == null) {
            onAdFailed(mediationAd, AdError(0, "Invalid state, impression not created"))
            return
        }
        shownTime = System.currentTimeMillis()
        if (CasSettingsHolder.settings.debugMode) {
            // Source id 32 carries its own name; every other id is looked up in AdSourceNames.
            val sourceName = if (mediationAd.sourceId == 32) mediationAd.sourceName else AdSourceNames.getName(mediationAd.sourceId)
            Log.println(Log.VERBOSE, "CAS.AI", "$logTag > $sourceName: Try show")
        }
        val currentActivity = ServiceLocator.contextService.activity
        activityClass = currentActivity?.javaClass
        resumeActivityClass = null
        try {
            // The listener is set before show, so callbacks fired during show reach this unit.
            mediationAd.listener = this
            mediationAd.show(this)
        } catch (e: Throwable) {
            onAdFailed(mediationAd, ContentLoadException("Show exception", e))
            return
        }
        // When bit 1 of the impression flags is already set, no impression timeout is scheduled.
        if (impression.flags and 1 == 1) return

        // The timeout comes from screenad_break_dfs in the impression's main config, 3000 ms by
        // default.
        ScreenAdTimeouts.scheduleImpressionTimeout(
            impression.mainServices.config.getInt("screenad_break_dfs", 3000),
            3,
            this
        )
    }

    /**
     * Replaces rather than appends: a later call drops the earlier list, and null turns these
     * callbacks off.
     */
    fun addExtraEvent(events: SdkBaseConfig?) {
        extraEvents = events
    }

    /**
     * Order matters: a visible unit refuses, a live ad is reported again, a parked ad is restored,
     * and only then does the base load run.
     */
    final override fun loadAd(context: Context?, loadType: Int) {
        // Reject loading while this ad is still being displayed
        if (visibleAd === this) {
            Log.println(Log.WARN, "CAS.AI", "$logTag: Ad load requested, but a screen ad is still being displayed. Please wait for the screen ad to be dismissed before loading a new one.")
            postFailure(AdError(12, "Ad load requested, but a screen ad is still being displayed"))
            return
        }

        // If the ad is already loaded and not expired, report it as loaded instead of loading a new one.
        val lastAd = activeAd
        if (lastAd != null && !lastAd.isExpired()) {
            if (CasSettingsHolder.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "$logTag: Ad load requested, but an ad is already ready to be shown.")
            }
            loadAdContent(lastAd)
            return
        }

        // If there is a pending ad when we try to load a new ad, we restore the pending ad as the content.
        val pending = pendingAd
        if (pending != null) {
            // Cleared before onAdLoaded so the same ad cannot be restored twice; visibleAd is not
            // this unit here, so onAdLoaded will not park it again.
            pendingAd = null
            if (CasSettingsHolder.settings.debugMode) {
                val sourceName = if (pending.sourceId == 32) pending.sourceName else AdSourceNames.getName(pending.sourceId)
                Log.println(Log.VERBOSE, "CAS.AI", "$logTag > $sourceName: Restore as pending content")
            }
            onAdLoaded(request, pending)
            return
        }

        super.loadAd(context, loadType)
    }

    /**
     * Ignored unless this unit is the visible one; the shared refreshController is cancelled
     * first, and a false from tracker.onShown stops before the listener and event 9.
     */
    final override fun onAdShown(ad: MediationAd) {
        if (this !== visibleAd) return
        val tracker = tracker ?: return

        refreshController?.cancelTimeout()
        refreshController = null
        if (!tracker.onShown(ad, this)) return

        checkRequest()
        // Without a listener, event 9 is not sent either.
        if (showListener == null) return
        val executor = BackgroundExecutor
        executor.runOnMainThread { notifyShown(this, tracker) }

        tracker.mainServices.eventTracker.createEvent(9).let { event ->
            event.setFormat(tracker.format)
            event.params.name("show_mode")
            event.params.value(if (autoShow) "A" else "M")
            event.setAd(ad, null)
            executor.execute(event)
        }
    }

    /**
     * Each callback runs in its own try, and next is read before the call, so a throwing callback
     * is only logged and the walk goes on.
     */
    override fun loadAdContent(ad: MediationAd) {
        checkRequest()
        extraEvents?.let { extra ->
            val type = when (this) {
                is InterstitialUnit -> AdType.Interstitial
                is RewardedUnit -> AdType.Rewarded
                else -> null
            }
            if (type != null) {
                var node = extra.first()
                while (node != null) {
                    val next = node.next()
                    try {
                        (node.value() as AdContentCallback).onAdLoaded(type, ad)
                    } catch (e: Throwable) {
                        Log.e("CAS", "From event", e)
                    }
                    node = next
                }
            }
        }
    }

    /**
     * Same walk as loadAdContent, but only the error message is passed on; a missing or empty list
     * skips the type check.
     */
    override fun notifyError(error: AdError) {
        checkRequest()
        val extra = extraEvents
        if (extra != null && extra.first() != null) {
            val type = when (this) {
                is InterstitialUnit -> AdType.Interstitial
                is RewardedUnit -> AdType.Rewarded
                else -> null
            }
            if (type != null) {
                val message = error.message
                var node = extra.first()
                while (node != null) {
                    val next = node.next()
                    try {
                        (node.value() as AdContentCallback).onAdFailedToLoad(type, message)
                    } catch (e: Throwable) {
                        Log.e("CAS", "From event", e)
                    }
                    node = next
                }
            }
        }
    }

    final override fun handleClick(ad: MediationAd) {
        if (tracker != null) {
            checkRequest()
        }
        showListener?.onClicked()
    }

    final override fun handleImpression(impression: AdImpression) {
    }

    /**
     * A load that completes while this unit is on screen must not replace the shown ad, so it is
     * parked for loadAd to restore.
     */
    final override fun onAdLoaded(request: MediationRequest, ad: MediationAd) {
        // Save the loading ad if it loaded while viewing another ad
        if (visibleAd === this) {
            pendingAd = ad
            if (CasSettingsHolder.settings.debugMode) {
                val sourceName = if (ad.sourceId == 32) ad.sourceName else AdSourceNames.getName(ad.sourceId)
                Log.println(Log.VERBOSE, "CAS.AI", "$logTag > $sourceName: Saved as pending content during impression")
            }
            return
        }
        super.onAdLoaded(request, ad)
    }

    /**
     * Acts only for the visible unit; visibleAd is released before the reload so that loadAd does
     * not refuse it.
     */
    final override fun handleFailure(ad: MediationAd, error: AdError) {
        if (this === visibleAd) {
            visibleAd = null
            resetAd(false)
            reportShowFailure(ad, error)
            if (isAutoReload) loadAd(null, 1)
        }
    }

    /**
     * Only a non-forced reset with no ad on screen and a non-empty events queue posts the flush to
     * the background executor.
     */
    override fun resetAd(force: Boolean) {
        refreshController?.cancelTimeout()
        refreshController = null
        super.resetAd(force)
        if (!force && visibleAd == null && events.first() != null) {
            BackgroundExecutor.execute { runCacheCleanup(this) }
        }
    }

    /**
     * Listener exceptions are logged, not thrown, and the listener is dropped afterwards; event 8
     * adds error_code and, when known, the ad.
     */
    fun reportShowFailure(ad: MediationAd?, error: AdError) {
        val from = if (ad == null) "null" else if (ad.sourceId == 32) ad.sourceName else AdSourceNames.getName(ad.sourceId)
        Log.println(Log.ERROR, "CAS.AI", "$logTag > $from: Show Failed: $error")
        try {
            checkRequest()
            showListener?.onFailed(error.message)
        } catch (e: Throwable) {
            Log.println(Log.ERROR, "CAS.AI", "$logTag: On Ad Failed To Show" + ThrowableFormatter.format(e, StringBuilder(": ")))
        }
        showListener = null
        ServiceLocator.findAdapter(request.casId)?.services?.eventTracker?.createEvent(8)?.let { event ->
            event.setFormat(request.format)
            event.params.name("error_code")
            event.params.value(error.code)
            event.params.name("show_mode")
            event.params.value(if (autoShow) "A" else "M")
            if (ad != null) event.setAd(ad, null)
            BackgroundExecutor.execute(event)
        }
    }

    /**
     * A true result from markFlag(16) stops here; otherwise handleDismissed runs 100 ms later
     * through the background executor.
     */
    override fun onAdDismissed(ad: MediationAd) {
        if (this !== visibleAd) return
        val tracker = tracker
        if (tracker != null && tracker.markFlag(16)) return

        BackgroundExecutor.schedule(100) {
            handleDismissed(ad)
        }
    }

    open fun handleDismissed(ad: MediationAd) {
        // Sets the shared ad timer to hold until 10 s from now.
        ServiceLocator.adTimer.delayUntil = System.currentTimeMillis() + 10000L
        // Cleared before resetAd and loadAd, so the cleanup condition in resetAd can hold and the
        // reload is not refused as a load during display.
        visibleAd = null
        if (CasSettingsHolder.settings.debugMode) {
            val sourceName = if (ad.sourceId == 32) ad.sourceName else AdSourceNames.getName(ad.sourceId)
            Log.println(Log.DEBUG, "CAS.AI", "$logTag > $sourceName: Closed")
        }
        resetAd(false)
        try {
            if (tracker != null) checkRequest()
            showListener?.onClosed()
        } catch (e: Throwable) {
            Log.println(Log.ERROR, "CAS.AI", "$logTag: On Ad Dismissed" + ThrowableFormatter.format(e, StringBuilder(": ")))
        }
        showListener = null
        if (isAutoReload) {
            loadAd(null, 1)
        }
    }

    fun checkRequest(): ScreenAdImpl? {
        return null
    }

    /**
     * False while this unit is on screen, when no ad is held, when the ad has expired, or while a
     * load delay of 1 ms or more remains.
     */
    fun isReadyToShow(): Boolean {
        if (visibleAd !== this) {
            val ad = activeAd
            if (ad != null && !ad.isExpired() && getLoadDelay() < 1) {
                return true
            }
        }
        return false
    }

    companion object {

        @JvmField
        val idCounter = AtomicLong()

        /**
         * Shared by all instances; showAd sets it, and handleDismissed and handleFailure clear it.
         */
        var visibleAd: AbstractScreenAd? = null

        /** When the last fullscreen ad closed; shared by all screen ads. */
        @JvmField
        val lastAdCloseTime = AtomicLong()

        /** The pending check that the showing ad reported its impression. */
        var impressionTimeoutTask: RefreshController? = null
        /**
         * Cancelled and cleared on every shown callback and every reset; because it lives in the
         * companion, all units share it.
         */
        private var refreshController: RefreshController? = null

        private fun runCacheCleanup(ad: AbstractScreenAd) {
            BannerViewUtils.flushEvents(ad.events)
        }

        private fun notifyShown(ad: AbstractScreenAd, impression: AdImpression) {
            try {
                ad.checkRequest()
                ad.showListener?.onShown(impression)
            } catch (e: Throwable) {
                Log.println(Log.ERROR, "CAS.AI", "${ad.logTag}: On Ad Shown" + ThrowableFormatter.format(e, StringBuilder(": ")))
            }
        }

        /**
         * Picks the highest-CPM bidding unit that carries a non-bid ad, then lets the waterfall's
         * ready unit win only with a strictly higher CPM; for example, bids at 2.0 and 3.5 with a
         * waterfall unit at 3.5 keep the 3.5 bid.
         */
        private fun findCachedFullscreen(controller: MediationController): FullscreenAd? {
            var result: MediatedAd? = null
            // The start value of -10.0 lets the waterfall unit win when no bidding unit qualified,
            // provided its CPM is above -10.
            var resultCpM = -10.0
            for (item in controller.bidding.units) {
                if (item.isLoaded()) continue
                val ad = item.ad ?: continue
                if (ad is MediationBid) continue
                // !(a > b) means a <= b, so a unit with an equal CPM replaces the earlier choice.
                if (result == null || !(resultCpM > item.request.costPerMille)) {
                    result = item
                    resultCpM = item.request.costPerMille
                }
            }
            controller.waterfall.findReadyUnit()?.let { fallback ->
                if (resultCpM < fallback.request.costPerMille) {
                    result = fallback
                }
            }
            // Returns null when the chosen ad is not a FullscreenAd.
            return result?.prepareToPresent() as? FullscreenAd
        }
    }
}
