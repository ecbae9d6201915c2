/*
 * Runs one ad request from the load call to the final callback. loadAd checks the load delay and
 * then posts loadAdForFormat to a background executor. That method records usage, picks a
 * mediation unit and adapter through selectLoader, and queues this loader on the main adapter's
 * per-format LoadQueue. Results come back through onAdLoaded and onAdFailedToLoad. A bid becomes a
 * content request, a plain ad is delivered after a delay, and a failure either switches unit,
 * reports and reloads, or schedules a retry and tells the subclass. The flags isLoading, isLoaded,
 * currentAd, loadTimer and waitingForInit are shared by all of these paths.
 */
package com.velvovik.internal.content

import com.velvovik.internal.ThrowableFormatter
import com.velvovik.internal.main.AdUtils
import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.internal.main.MainAdAdapterState
import com.velvovik.internal.main.MainConfig
import com.velvovik.internal.mediation.InvalidAdapter
import com.velvovik.internal.mediation.MediationUnit
import com.velvovik.internal.services.AnalyticsEventTask
import com.velvovik.internal.services.PreferenceUtils
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.api.MediationApi
import com.velvovik.mediation.api.AdLoadCallback
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.MediationBid
import com.velvovik.mediation.core.BannerRequest
import com.velvovik.mediation.core.MediationRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.BackgroundExecutor
import com.velvovik.sdk.base.RefreshController
import ads.AdError
import ads.AdSourceNames
import settings.CasSettingsHolder
import android.content.Context
import android.util.Log
import java.lang.ref.WeakReference

/**
 * Subclasses supply loadAdContent and notifyError. The shared request is changed in place while
 * loading: its format, mediationUnit, adapter and bidResponse are rewritten.
 */
abstract class BaseAdLoader<T : ContentAdRequest>(
    var context: Context?,
    val request: T
) : AdLoadCallback, ContentAdRequestCallback {

    /**
     * Multiplies the reload delay in scheduleRetry. Error codes 1 and 7 reset it to 0, and retries
     * stop once it exceeds 50.
     */
    var retryCount = 0
    /**
     * Only banner formats reload on their own, and only when loadingMode is not 5. This decides
     * between a scheduled reload and an immediate failure in loadAd, and whether failures schedule
     * retries.
     */
    var isAutoReload = request.format.isBannerType
            && CasSettingsHolder.settings.loadingMode != 5

    /**
     * Holds whichever task is pending, either a reload from scheduleReload or the delayed loaded
     * callback from onAdLoaded. It is cancelled before it is replaced.
     */
    var loadTimer: RefreshController? = null
    var isLoading = false
    var isLoaded = false
    var currentAd: AdLoadResult? = null
    /**
     * Sent with the failure analytics event. Internal reloads after a unit change or report set it
     * to 3.
     */
    var loadMode = 0
    /**
     * Stays true until selectLoader sees an initialized main adapter. While it is true,
     * loadAdForFormat captures the application context and reruns unit selection on every load.
     */
    var waitingForInit = true

    override val init: Boolean get() = waitingForInit

    /**
     * Reselects the unit and adapter each time a main adapter is attached.
     */
    override fun attachMainAdapter(adapter: MainAdAdapter) = selectLoader(adapter)

    //region Load flow

    open fun getLoadDelay(): Int = ServiceLocator.getLoadDelayMillis()

    /**
     * A delay above 60_000 ms blocks loading. For example, a delay of 180_000 either schedules a
     * reload in 120_000 ms (auto reload) or logs "2 minutes" and posts AdError(11).
     */
    open fun loadAd(context: Context?, loadType: Int) {
        val time = getLoadDelay()
        loadMode = loadType
        if (time > 60_000) {
            if (isAutoReload) {
                scheduleReload(time - 60_000)
            } else {
                if (CasSettingsHolder.settings.debugMode) {
                    Log.println(
                        Log.DEBUG, "CAS.AI",
                        "${logTag}: Load ad will be available in ${(time - 60_000) / 60_000} minutes"
                    )
                }
                postFailure(AdError(11))
            }
            return
        }
        // A null argument keeps the context stored earlier.
        if (context != null) this.context = context
        if (CasSettingsHolder.settings.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", "${logTag}: Load ad instance [Mode $loadType]")
        }
        postLoad()
    }

    fun postLoad() {
        BackgroundExecutor.execute {
            loadAdForFormat(request.format)
        }
    }

    /**
     * Failure callbacks reach the subclass on the main thread.
     */
    fun postFailure(error: AdError) {
        BackgroundExecutor.postOnMainThread {
            dispatchLoadFailed(error)
        }
    }

    override val logTag: String get() {
        return request.format.label
    }

    /**
     * Does nothing once an ad is loaded. Cancelling the old timer leaves at most one pending
     * reload, and the task holds this loader only through a weak reference.
     */
    fun scheduleReload(delay: Int) {
        if (isLoaded) return
        if (CasSettingsHolder.settings.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", "${logTag}: Wait of automatic load ad after $delay ms")
        }
        loadTimer?.cancelTimeout()
        val call = ReloadTask(WeakReference(this))
        loadTimer = BackgroundExecutor.schedule(delay, call)
    }

    open fun loadAdForFormat(format: AdFormat) {
        // Stops a second concurrent load or a reload over an ad that is already loaded.
        if (isLoading || isLoaded) {
            if (CasSettingsHolder.settings.debugMode) {
                Log.println(
                    Log.DEBUG, "CAS.AI",
                    "${logTag}: Loading Ad in progress, please wait for the load response"
                )
            }
            return
        }
        // An empty CAS ID goes through the normal failure handler with code 10, so it can still be
        // retried or reported like other errors.
        if (request.casId.isEmpty()) {
            onAdFailedToLoad(request, AdError(10,
                "The CAS ID cannot be empty. You can use" +
                        " `BuildConfig.APPLICATION_ID`" +
                        " to set CAS ID for your application or `CAS.TEST_ID` to test integration."))
            return
        }

        // Clearing the pending timer keeps a scheduled reload from starting a second load while
        // this one runs.
        loadTimer?.cancelTimeout()
        loadTimer = null
        isLoading = true

        request.format = format

        // The first context seen becomes the application context and the field is then cleared.
        // Without any context, loading needs an application that was already registered.
        if (waitingForInit) {
            context?.let {
                ServiceLocator.setApplicationContext(it)
                context = null
            } ?: run {
                if (ServiceLocator.contextService.application == null) {
                    onAdFailedToLoad(request, AdError(0, "Application context not found"))
                    return
                }
            }
        }

        val controller = ServiceLocator.getOrCreateAdapter(request.casId)
        // Usage is saved and a unit selected on loads before init, or after a failure path has
        // cleared mediationUnit.
        if (waitingForInit || request.mediationUnit == null) {
            if (format.isBannerType && request is BannerRequest) {
                val preferences = ServiceLocator.getPreferences()
                val size = request.getBannerSize()
                val sizeMode = request.getSizeId()
                // Banner usage bits: size kind combined with the size mode
                val sizeFlags = if (size.isAdaptive) {
                    8
                } else if (size.isInline) {
                    if (sizeMode == 3) 48 else 32
                } else 0
                // Mode bits are OR-ed with the size bits. For example, an inline size with mode 3
                // saves 48, and an adaptive size with mode 1 saves 8 or 2 = 10.
                val modeFlags = when (sizeMode) {
                    0 -> 1
                    1 -> 2
                    2 -> 4
                    else -> 0
                }
                PreferenceUtils.saveBannerUsage(preferences,
                    sizeFlags or modeFlags,
                    request.casId)
            } else {
                PreferenceUtils.saveFormatUsage(ServiceLocator.getPreferences(), format.prefKey, request.casId)
            }

            selectLoader(controller)
        }

        // All banner types share queue slot 0, and other formats use their format index. The queue
        // is created on first use.
        val loadersFormat = if (format.isBannerType) 0 else format.index
        var loader = controller.loadQueues[loadersFormat]
        if (loader == null) {
            loader = LoadQueue()
            controller.loadQueues[loadersFormat] = loader
        }
        loader.enqueueLoad(this, controller)
    }

    /**
     * Sets request.mediationUnit and request.adapter to one of four choices: the main unit while
     * not initialized, the first usable Core unit, a direct loader from findDirectLoader, or the
     * main unit as fallback.
     */
    open fun selectLoader(mainAdapter: MainAdAdapter) {
        waitingForInit = mainAdapter.isInitialized().not()
        if (waitingForInit) {
            if (CasSettingsHolder.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "${logTag}: Ads has not been initialized yet")
            }
            request.mediationUnit = AdUtils.mainUnit
            request.adapter = mainAdapter
            return
        }

        // Both are cleared so that every exit below sets them afresh.
        request.mediationUnit = null
        request.adapter = null
        while (true) {
            val state = mainAdapter.state
            val format = request.format
            // Core units of the format are collected once from the configured unit rates
            val bfUnit = synchronized(state.lock) {
                // The list is built under state.lock and cached even when it is empty, so later
                // calls return its first element or null. A unit is included when its rate at the
                // same index is above 0 and its label starts with "Core". For example, rates [0,
                // 0.5] add only units[1], if it is a Core unit.
                val units = state.coreUnits[format.index]
                if (units != null) {
                    units.firstOrNull()
                } else {
                    val coreUnits = ArrayList<MediationUnit>()
                    state.coreUnits[format.index] = coreUnits
                    val rates = state.config.unitRates[format.index]
                    if (rates != null && rates.isNotEmpty()) {
                        for (index in rates.indices) {
                            if (rates[index] > 0f) {
                                val unit = state.config.units.getOrNull(index)
                                if (unit != null && unit.label.startsWith("Core")) {
                                    coreUnits.add(unit)
                                }
                            }
                        }
                        coreUnits.firstOrNull()
                    } else {
                        null
                    }
                }
            }
            // With no Core unit, a direct loader is tried first. The base findDirectLoader returns
            // null, so the base class falls back to the main unit and adapter.
            if (bfUnit == null) {
                val demand = findDirectLoader(mainAdapter.state.config)
                if (demand != null) {
                    request.mediationUnit = demand
                    request.adapter = demand.network.getAdapter(true)
                    if (CasSettingsHolder.settings.debugMode) {
                        Log.println(
                            Log.VERBOSE, "CAS.AI",
                            "${logTag}: Select direct ${demand.network.name} loader"
                        )
                    }
                    return
                }
                request.mediationUnit = AdUtils.mainUnit
                request.adapter = mainAdapter
                return
            }

            // The loop ends only through a return or break. Progress therefore depends on skipUnit
            // changing which unit coreUnits yields first on the next pass.
            val unitAdapter = bfUnit.network.getAdapter(true)
            if (unitAdapter !== InvalidAdapter) {
                if (CasSettingsHolder.settings.debugMode) {
                    Log.println(
                        Log.DEBUG, "CAS.AI",
                        "${logTag}: Select core ${bfUnit.network.name} loader"
                    )
                }
                AdUtils.coreCasId = request.casId
                request.mediationUnit = bfUnit
                request.adapter = unitAdapter

                // Runs only for the selected Core adapter, after the request has been bound to it.
                unitAdapter?.config?.initHybridFlow()
                break
            }

            val n = bfUnit.network
            Log.println(
                Log.WARN, "CAS.AI",
                "${logTag}: Ads configuration requires integration of ${n.name} adapter" +
                        " version ${n.version}. Please contact your account manager for support."
            )
            mainAdapter.state.skipUnit(request.format, bfUnit)
        }
    }

    /**
     * Hook for subclasses that can serve a format directly. Returning null keeps the main-unit
     * fallback.
     */
    open fun findDirectLoader(config: MainConfig): MediationUnit? = null

    /**
     * Called with null on success and with the error on a final failure.
     */
    open fun reportError(error: AdError?) {
        request.deliverError(error)
    }

    //endregion
    //region Load content

    override fun onAdLoaded(request: MediationRequest, ad: MediationAd) {
        loadTimer?.cancelTimeout()

        // A bid is not content yet. The request is bound to this loader's request, and a bid
        // content request built with this loader as callback is sent on the win.
        if (ad is MediationBid) {
            if (CasSettingsHolder.settings.debugMode) {
                val sdkName = if (ad.sourceId == 32) {
                    ad.sourceName
                } else AdSourceNames.getName(ad.sourceId)
                Log.println(
                    Log.VERBOSE, "CAS.AI",
                    "${logTag} > $sdkName: Loaded bid, init load ad content"
                )
            }
            (request as ContentAdRequest).bindContentCallback(this.request)
            ad.notifyWon(MediationApi.createBidContentRequest(ad, this, request), 0.0, 33)
            return
        }

        // On the success path, the delivery is delayed by getLoadDelay through LoadedTask. It is
        // kept in loadTimer so it can be cancelled later.
        currentAd = null
        isLoaded = true
        isLoading = false
        reportError(null)

        val delay = getLoadDelay()
        if (delay > 0 && CasSettingsHolder.settings.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", "${logTag}: Wait of loaded callback after $delay ms")
        }
        loadTimer = BackgroundExecutor.postCallbackDelayed(delay, LoadedTask(WeakReference(this), ad))
    }

    abstract fun loadAdContent(ad: MediationAd)

    /**
     * Keeps the content under load so that a failure can destroy it.
     */
    final override fun onLoadStarted(request: MediationRequest, content: AdLoadResult?) {
        currentAd = content
    }

    //endregion
    //region Handle load error

    final override fun onAdFailedToLoad(request: MediationRequest, error: AdError) {
        Log.println(Log.WARN, "CAS.AI", "${logTag}: Failed: $error")
        isLoading = false

        // Code 8 keeps currentAd. Any other code destroys it when it is a MediationAd, and errors
        // thrown by destroy are only logged.
        if (error.code != 8) {
            try {
                (currentAd as? MediationAd)?.destroy()
            } catch (e: Throwable) {
                Log.println(
                    Log.ERROR, "CAS.AI",
                    "${logTag}: On Destroy ad" + ThrowableFormatter.format(e, StringBuilder(": "))
                )
            }
            currentAd = null
        }

        loadTimer?.cancelTimeout()
        loadTimer = null
        val contentRequest = this.request

        // Reports the failure code, format, elapsed time and loadMode when the tracker creates an
        // event.
        val adapterController = ServiceLocator.getMainAdapter(request.casId)
        val adapterState = adapterController.state
        val event = adapterController.services.eventTracker.createEvent(1)
        if (event != null) {
            event.setFormat(contentRequest.format)
            val payload = event.params
            payload.name("error_code")
            payload.value(error.code)
            event.setLoadTime(contentRequest.getElapsedTime())
            event.setLoadMode(loadMode)
            BackgroundExecutor.execute(event)
        }

        // Handle ad load failure, checking the error code.
        var selectReport = 0
        var needChangeUnit = false
        // Codes 1 and 7 reset retries, and codes 2 and 6 switch unit. Code 10 reports 4 on a Core
        // unit. Any other code reports 8 with a bid response, or 16 for a ContentLoadException.
        // Codes 8 and 9 take the plain retry path.
        when (error.code) {
            1, 7 -> retryCount = 0

            2, 6 -> needChangeUnit = true

            8, 9 -> {}

            10 -> if (request.getUnitLabel().startsWith("Core")) selectReport = 4

            else -> {
                if (request.bidResponse != null)
                    selectReport = 8
                else if (error is ContentLoadException)
                    selectReport = 16
            }
        }

        // Switching unit clears the request's selection and reloads from handleLoadError on a
        // background thread. No retry is scheduled and no failure is posted.
        if (needChangeUnit) {
            val bfUnit = (request as? ContentAdRequest)?.mediationUnit
            if (bfUnit != null) {
                contentRequest.mediationUnit = null
                contentRequest.adapter = null
                contentRequest.bidResponse = null
                val format = contentRequest.format
                BackgroundExecutor.execute {
                    handleLoadError(bfUnit, adapterState, format,
                        adapterController, error, this)
                }
                return
            }
        }
        // The report path sends an analytics task, clears the selection and reloads in mode 3. The
        // subclass is not told about the failure.
        if (selectReport != 0) {
            val bfUnit = (request as? ContentAdRequest)?.mediationUnit
            if (bfUnit != null) {
                BackgroundExecutor.execute(
                    AnalyticsEventTask(
                        selectReport,
                        (request as ContentAdRequest).casId,
                        error,
                        bfUnit.network.sourceId,
                        contentRequest.format,
                        bfUnit
                    )
                )
                contentRequest.mediationUnit = null
                contentRequest.adapter = null
                contentRequest.bidResponse = null
                loadMode = 3
                postLoad()

                return
            }
        }
        // Reached only when no unit change or report path applied.
        if (isAutoReload) scheduleRetry()
        reportError(error)
        postFailure(error)
    }

    /**
     * The delay is reload_delay_sec (default 6) times 1000 times retryCount, so the third retry
     * waits 18_000 ms. At most 51 retries run before retryCount is reset.
     */
    fun scheduleRetry() {
        if (retryCount > 50 || isLoaded == true) return
        retryCount++
        val config = ServiceLocator.findAdapter(request.casId)?.config
        val delay = (config?.getInt("reload_delay_sec", 6) ?: 6) * 1000
        scheduleReload(delay * retryCount)
    }

    abstract fun notifyError(error: AdError)

    /**
     * Exceptions thrown by the subclass callback are logged and not rethrown.
     */
    private fun dispatchLoadFailed(error: AdError) {
        try {
            notifyError(error)
        } catch (e: Throwable) {
            Log.println(
                Log.ERROR, "CAS.AI",
                "${logTag}: On Ad Failed" + ThrowableFormatter.format(e, StringBuilder(": "))
            )
        }
    }

    private companion object {

        /**
         * A Core unit is skipped in the shared state. For other units, the failing network is
         * penalized in both the waterfall and bidding lists, except for source id 32. The load
         * then restarts directly on the calling background thread, and because mediationUnit is
         * null it runs selectLoader again.
         */
        fun handleLoadError(
            unit: MediationUnit,
            state: MainAdAdapterState,
            format: AdFormat,
            adapter: MainAdAdapter,
            error: AdError,
            loader: BaseAdLoader<*>
        ) {
            if (unit.label.startsWith("Core")) {
                state.skipUnit(format, unit)
            } else {
                val adapterState = adapter.formatStates[format.index]
                if (adapterState != null) {
                    val adapterIndex = unit.network.sourceId
                    if (adapterIndex != 32) {
                        adapterState.penalizeUnits(adapterState.waterfall, adapterIndex, error)
                        adapterState.penalizeUnits(adapterState.bidding, adapterIndex, error)
                    }
                }
            }
            loader.loadMode = 3
            loader.loadAdForFormat(format)
        }
    }

    //endregion
}
