/*
 * Drives one ad load or one bid-signal collection through a mediation adapter and reports the
 * result to a weakly held callback. A load starts in loadAd or loadSignals, which pick the main or
 * a background thread from flags in the adapter config. createLoader then calls the adapter's
 * loadAd overload that matches the format index, and loadContent runs the returned loader's
 * background step and then its main-thread step. Results return through onContentLoaded,
 * onSuccess, onError and onLoadFailed, which cancel the timeout, clear the callback and forward
 * the outcome. When no callback is left, deliverError hands the request to the main adapter's load
 * queue for its format. Reads and writes of parameters are done under lock.
 */
package com.velvovik.internal.content

import android.content.ActivityNotFoundException
import android.util.Log
import com.velvovik.adapters.exchange.api.exceptions.ExchangeException
import com.velvovik.internal.ReferenceHolder
import com.velvovik.internal.ThrowableFormatter
import com.velvovik.internal.http.HttpSendTask
import com.velvovik.internal.http.prepare
import com.velvovik.internal.main.AdUtils
import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.internal.mediation.AdapterRegistry
import com.velvovik.internal.mediation.InvalidAdapter
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.ContentLoader
import com.velvovik.mediation.api.AdLoadCallback
import com.velvovik.mediation.api.Bidder
import com.velvovik.mediation.api.ExtrasInfo
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.SwitchableRequest
import com.velvovik.mediation.core.MainThreadAdLoader
import com.velvovik.mediation.core.BidContentRequest
import com.velvovik.mediation.core.BackgroundAdLoader
import com.velvovik.mediation.core.BannerRequest
import com.velvovik.mediation.core.MediaAdOptions
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationHandler
import com.velvovik.mediation.core.MediationAppOpenAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.mediation.core.NativeAdRequest
import com.velvovik.mediation.core.MediationBid
import com.velvovik.mediation.core.SdkVersionInfo
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.BackgroundExecutor
import ads.AdError
import ads.AdSourceNames
import settings.CasSettingsHolder
import okhttp3.Request
import org.json.JSONException
import java.lang.ref.WeakReference
import java.util.HashMap

abstract class ContentAdRequest(format: AdFormat, casId: String) : CasAdContent(casId),
    MediationRequest, ExtrasInfo, BidContentRequest, SwitchableRequest, MediationHandler {

    /**
     * Adapter that loads this request. When null, resolveAdapter fills it from mediationUnit's
     * network, and setSourceId can replace it.
     */
    var adapter: SdkVersionInfo? = null

    /**
     * Price copied into a loaded ad whose own costPerMille is 0.0, unless that ad's
     * revenuePrecision is 0 or it is a MediationBid.
     */
    override var costPerMille: Double = 0.0

    /**
     * In that price fallback, a non-null value sets revenuePrecision to 1 instead of 2. Debug logs
     * show its first 40 characters with newlines removed.
     */
    override var bidResponse: String? = null

    /**
     * resolveUnitIdForKey can switch this to NATIVE for banner-type formats, so createLoader then
     * takes the native branch.
     */
    override var format: AdFormat = format

    /**
     * Both callbacks are held through WeakReference, so this request never keeps them alive. A
     * collected callback reads as null, and the delivery paths then log an error and fall back to
     * deliverError.
     */
    private val callbackRef = ReferenceHolder<Any>(null)
    private val signalCallbackRef = ReferenceHolder<Any>(null)

    /**
     * An empty value means not yet resolved. initAdapter fills it for every adapter except a
     * MainAdAdapter.
     */
    override var unitId: String = ""

    fun setCallback(callback: AdLoadCallback?) {
        callbackRef.reference = if (callback != null) WeakReference(callback) else null
    }

    /**
     * Returns null when no callback was set or it has been garbage collected.
     */
    fun getCallback(): AdLoadCallback? = callbackRef.reference?.get() as AdLoadCallback?

    fun setSignalCallback(callback: Bidder?) {
        signalCallbackRef.reference = if (callback != null) WeakReference(callback) else null
    }

    /**
     * Goes through onLoadFailed, so a pending signal callback receives this error instead of the
     * load callback.
     */
    fun reportUnsupportedFormat() {
        onLoadFailed(AdError(10, "Format not implemented"))
    }

    /**
     * The cast throws ClassCastException when the concrete subclass does not implement
     * MediaAdOptions.
     */
    override fun asScreenRequest(): MediaAdOptions {
        return this as MediaAdOptions
    }

    override fun asNativeRequest(): NativeAdRequest {
        return this as NativeAdRequest
    }

    /**
     * Collects bidding signals from the adapter for this request.
     */
    fun collectSignals(adapter: SdkVersionInfo, callback: Bidder?) {
        setSignalCallback(callback)
        // Start point for getElapsedTime in the signal log written by onSuccess.
        loadStartTime = System.currentTimeMillis()
        if (CasSettingsHolder.settings.debugMode) Log.println(Log.DEBUG, "CAS.AI", "${logTag}: Collect signals [$unitId]")
        try {
            adapter.collectSignals(this)
            // The signal callback is still set only if the adapter did not answer synchronously,
            // because onSuccess and onLoadFailed clear it. Only then is the old timeout cancelled
            // and this request scheduled again after 3000 ms.
            if (signalCallbackRef.reference?.get() as Bidder? != null) {
                cancelTimeout()
                BackgroundExecutor.schedule(3000, this)
            }
        } catch (e: ActivityNotFoundException) {
            onLoadFailed(AdError(0, "Required context (Activity) not found"))
        } catch (e: Throwable) {
            onLoadFailed(ContentLoadException("Collect signals exception", e))
        }
    }

    fun loadAd(callback: AdLoadCallback) {
        // The callback is stored before the adapter check so that the failure below can reach it.
        setCallback(callback)
        val adapter = adapter
        if (adapter == null) {
            onLoadFailed(ContentLoadException("Not set required info to load ad", Error()))
            return
        }

        // With the main adapter and an initializing ContentAdRequestCallback, nothing is loaded
        // here. On the main thread the callback attaches the adapter, is stored again, and
        // initAdapter restarts the flow.
        if (adapter is MainAdAdapter && callback is ContentAdRequestCallback && callback.init) {
            if (CasSettingsHolder.settings.debugMode) Log.println(Log.VERBOSE, "CAS.AI", "${callback.logTag}: Restart load process after Main adapter initialized")
            BackgroundExecutor.postOnMainThread {
                callback.attachMainAdapter(adapter)
                setCallback(callback)
                initAdapter()
            }
            return
        }

        val runnable = Runnable {
            try {
                loadContent(adapter, null)
            } catch (e: Throwable) {
                onLoadFailed(ContentLoadException("Load source ad failed", e))
            }
        }

        val config = adapter.config
        // in_ui_load is a bit mask of format flags, which defaults to this format's own flag for
        // network 10 and to 0 otherwise. Example: with format.flag 4, a mask of 6 gives 6 and 4 =
        // 4, so the load runs on the main thread. A mask of 2 gives 0, so it runs in the
        // background.
        val flag = config.getInt("in_ui_load", if (config.networkId == 10) format.flag else 0)
        if ((flag and format.flag) == format.flag) {
            BackgroundExecutor.runOnMainThread(runnable)
        } else {
            BackgroundExecutor.runInBackground(runnable)
        }
    }

    /**
     * A non-null loader is used as the content as is, and createLoader is skipped.
     */
    fun loadContent(adapter: SdkVersionInfo, loader: ContentLoader?) {
        var content: AdLoadResult? = loader
        val callback = getCallback()
        if (callback == null) {
            Log.println(Log.ERROR, "CAS.AI", "${logTag}: Callback lost due loading process")
            // With no callback to notify, the request is handed to the load queue without an
            // error.
            deliverError(null)
            return
        }
        if (CasSettingsHolder.settings.debugMode) {
            val price = ServiceLocator.priceFormat.format(costPerMille)
            val thread = if (BackgroundExecutor.isMainThread()) "UI; " else "BG; "
            // Example: a 100-character bid becomes its first 40 characters, minus any newlines,
            // followed by "...".
            val bid = bidResponse?.take(40)?.replace("\n", "")?.plus("...") ?: ""
            Log.println(Log.DEBUG, "CAS.AI", "${logTag}: Load Ad [$unitId; \$$price; $thread$bid]")
        }
        loadStartTime = System.currentTimeMillis()
        if (loader == null) {
            try {
                content = createLoader(adapter)
            } catch (e: ActivityNotFoundException) {
                onLoadFailed(AdError(0, "Required context (Activity) not found"))
                return
            } catch (e: Throwable) {
                onLoadFailed(ContentLoadException("Adapter loader exception", e))
                return
            }
        }
        // onLoadStarted also runs when content is null, for example after createLoader has already
        // reported an unsupported format.
        callback.onLoadStarted(this, content)
        if (content != null) {
            if (content is MediationAd) fillAdSourceInfo(content)
            // Extras are cleared here because onContentLoaded builds a ContentInfo only when
            // extras is null.
            if (content is MediationAd) content.extras = null
            // A loader may be both a background loader and a MainThreadAdLoader. The background step
            // runs first on the current thread, and if it throws, the main-thread step is skipped.
            if (content is BackgroundAdLoader) {
                try {
                    content.load(this)
                } catch (e: ActivityNotFoundException) {
                    onLoadFailed(AdError(0, "Required context (Activity) not found"))
                    return
                } catch (e: Throwable) {
                    onLoadFailed(ContentLoadException("Loader Work exception", e))
                    return
                }
            }
            if (content is MainThreadAdLoader) {
                val uiLoader = content
                // The main-thread step is posted to the main thread, and its failures are reported
                // from there.
                BackgroundExecutor.runOnMainThread {
                    try {
                        uiLoader.loadOnMainThread(this)
                    } catch (e: ActivityNotFoundException) {
                        onLoadFailed(AdError(0, "Required context (Activity) not found"))
                    } catch (e: Throwable) {
                        onLoadFailed(ContentLoadException("Loader UI exception", e))
                    }
                }
            }
        }
    }

    /**
     * Only stores the callback and runs the adapter initialization. No load starts here.
     */
    override fun attachCallback(callback: AdLoadCallback) {
        setCallback(callback)
        initAdapter()
    }

    fun loadSignals(callback: Bidder) {
        setSignalCallback(callback)
        // resolveAdapter has already reported the failure when it returns null.
        val adapter = resolveAdapter() ?: return
        val runnable = Runnable {
            collectSignals(adapter, callback)
        }

        val config = adapter.config
        // A value of 1 forces the main thread, and 1 is the default for network 10. Otherwise a
        // call made on the main thread moves to the background, and a call made elsewhere runs
        // right away.
        val flag = config.getInt("in_ui_signals", if (config.networkId == 10) 1 else 0)
        if (flag == 1) {
            BackgroundExecutor.runOnMainThread(runnable)
        } else if (BackgroundExecutor.isMainThread()) {
            BackgroundExecutor.runInBackground(runnable)
        } else collectSignals(adapter, callback)
    }

    fun initAdapter() {
        val adapter = resolveAdapter() ?: return
        // Unit ids are resolved only once and never for a MainAdAdapter.
        if (unitId.isEmpty() && adapter !is MainAdAdapter) {
            var key: String? = null
            val config = adapter.config
            // Default unit id key for the network
            val conId = when (config.networkId) {
                2, 7, 13 -> null
                23 -> "unit"
                26, 31, 33 -> null
                else -> "id"
            }

            if (conId == null) {
                unitId = getUnitLabel()
            } else {
                // The network-specific key is tried first and the default key second. Example:
                // network 1 tries "PlacementID" and then "id", and the error names "PlacementID".
                key = when (config.networkId) {
                    0 -> "AdUnit"
                    1, 4 -> "PlacementID"
                    5 -> "zoneID"
                    10 -> "PlacementID"
                    else -> null
                }
                if (!(key != null && resolveUnitIdForKey(config, key))) {
                    if (!resolveUnitIdForKey(config, conId)) {
                        val requiredKey = key ?: conId
                        onLoadFailed(AdError(10, "Required ${format.label} Unit Id not set for key '$requiredKey'"))
                        return
                    }
                }
            }
        }

        try {
            // When prepare returns null, nothing is initialized. Otherwise the stored parameters
            // are passed to the handler before startInitialization.
            val handler = adapter.config.prepare(casId, this)
            if (handler != null) {
                // Only fills a missing unit and never overwrites an existing one.
                if (adapter.config.mediationUnit == null) {
                    adapter.config.mediationUnit = mediationUnit
                }
                // The lock keeps the parameters stable while they are copied into the handler.
                synchronized(lock) {
                    parameters?.let {
                        if (it.isNotEmpty()) {
                            for (entry in it) {
                                handler.setParameter(entry.key, entry.value)
                            }
                        }
                    }
                }
                handler.startInitialization()
            }
        } catch (e: Throwable) {
            // Any failure during initialization is reported through onLoadFailed.
            onLoadFailed(ContentLoadException("Initialize adapter exception", e))
        }
    }

    fun resolveUnitId(sourceConfig: AdapterInitializer): Boolean {
        // Uses the key "unit" for network 23 and "rtb" for every other network.
        return resolveUnitIdForKey(sourceConfig, if (sourceConfig.networkId == 23) "unit" else "rtb")
    }

    fun resolveUnitIdForKey(config: AdapterInitializer, key: String): Boolean {
        var suffix = key
        // For banner-type formats, a configured native id takes priority. It switches format to
        // NATIVE and sets unitId before the plain lookup is tried.
        if (format.isBannerType) {
            val native = AdFormat.NATIVE
            val prefix = format.paramKey + "_" + native.paramKey
            val nativeId = getString(prefix + "_" + suffix) ?: getString(prefix + "id")
            if (nativeId != null) {
                format = native
                unitId = nativeId
                return true
            }
        }
        // Example: with key "id" and uniq_mrec 1, a medium rectangle looks up format.paramKey +
        // "_idmrec".
        if (!AdUtils.skipUniqueMrec && format == AdFormat.MEDIUM_RECTANGLE) {
            val id = config.networkId
            // uniq_mrec defaults to 1 for networks 1, 11, 16, 19, 20 and 24.
            val defaultValue = if (id == 1 || id == 11 || id == 16 || id == 24 || id == 19 || id == 20) 1 else 0
            if (config.getInt("uniq_mrec", defaultValue) == 1) {
                suffix += "mrec"
            }
        }
        val value = getString(format.paramKey + "_" + suffix)
        if (value != null) {
            unitId = value
            return true
        }
        // A false result leaves unitId unchanged.
        return false
    }

    fun resolveAdapter(): SdkVersionInfo? {
        // An adapter that is already set wins, and no new lookup happens.
        adapter?.let {
            return it
        }
        val mediation = mediationUnit
        return mediation?.network?.getAdapter(true)
            ?.also {
                // InvalidAdapter is reported as error 7 and is not cached. The return exits
                // resolveAdapter itself.
                if (it == InvalidAdapter) {
                    onLoadFailed(AdError(7))
                    return null
                }
                adapter = it
            }
                ?: run {
                    // Reached when mediationUnit, its adapter or both are null.
                    onLoadFailed(ContentLoadException("Not set required info to load ad", Error()))
                    null
                }
    }

    /**
     * Builds a new request of the same format and casId and binds this request as its content
     * callback. It carries over the unit, adapter, bid and price. parameters is assigned under
     * lock.
     */
    fun copyRequest(): ContentAdRequest {
        return AdUtils.createRequest(format, casId).also { request ->
            request.bindContentCallback(this)
            request.unitId = unitId
            request.mediationUnit = mediationUnit
            request.adapter = adapter
            request.bidResponse = bidResponse
            request.costPerMille = costPerMille
            synchronized(lock) {
                request.parameters = parameters
            }
        }
    }

    /**
     * The base request accepts any other request.
     */
    open fun isCompatible(request: ContentAdRequest): Boolean {
        return true
    }

    @Throws(ExchangeException::class, JSONException::class)
    open fun createLoader(adapter: SdkVersionInfo): AdLoadResult? {
        // Indexes 0, 5 and 6 all use the banner overload. Any other index fails through
        // reportUnsupportedFormat and returns null. A failed cast throws inside loadContent and is
        // reported as "Adapter loader exception".
        return when (format.index) {
            0, 5, 6 -> adapter.loadAd(this as BannerRequest)
            1 -> adapter.loadAd(this as MediationInterstitialAdRequest)
            2 -> adapter.loadAd(this as MediationRewardedAdRequest)
            3 -> adapter.loadAd(this as MediationAppOpenAdRequest)
            4 -> adapter.loadAd(this as NativeAdRequest)
            else -> {
                reportUnsupportedFormat()
                null
            }
        }
    }

    override fun setSourceId(id: Int) {
        // Source 33 switches to the main unit and the main adapter for this casId.
        if (id == 33) {
            mediationUnit = AdUtils.mainUnit
            adapter = ServiceLocator.getMainAdapter(casId)
            return
        }
        val current = adapter
        // Keeps the current adapter when it already belongs to the requested network, so no new
        // lookup runs.
        if (current != null && current.config?.networkId == id) return
        mediationUnit = null
        adapter = AdapterRegistry.getById(id).getAdapter(true)
    }

    /**
     * A pending signal callback resumes signal collection. Otherwise the load restarts through
     * resumeLoad and loadAd.
     */
    override fun continueLoad() {
        val bidder = signalCallbackRef.reference?.get() as Bidder?
        if (bidder != null) loadSignals(bidder) else resumeLoad()
    }

    fun onContentLoaded(request: MediationRequest?, ad: MediationAd) {
        // The timeout is cancelled first so it cannot fire after a success.
        cancelTimeout()

        fillAdSourceInfo(ad)

        val callback = getCallback()
        if (callback == null) {
            // For source 32 the ad's own sourceName is used instead of the name table.
            val source = if (ad.sourceId == 32)
                ad.sourceName
            else AdSourceNames.getName(ad.sourceId)
            Log.println(
                Log.ERROR, "CAS.AI", "${logTag} > $source"
                        + ": Ad loaded after request completed. Ad destroying cause request callback not set."
            )
            // A late ad has no receiver, so it is destroyed here. Any error from destroy is only
            // logged.
            try {
                ad.destroy()
            } catch (e: Throwable) {
                Log.println(Log.ERROR, "CAS.AI", "${logTag}: On Destroy${ThrowableFormatter.format(e, StringBuilder(": "))}")
            }

            return
        }

        // removeParameter consumes the creative id, so only the first loaded ad can use it, and an
        // id the ad already has takes precedence.
        val creativeId = removeParameter("cas_bid_crid") as? String
        if (creativeId != null) {
            if (ad.creativeId == null) {
                ad.creativeId = creativeId
            }
        }

        synchronized(lock) {
            // Parameters go into the ad's existing extras. When the ad has none and is not a bid,
            // a new ContentInfo gets a copy of the parameters, or null when they are empty. Its
            // label is "Lost" when the ad's source differs from the unit's network.
            parameters?.let { data ->
                if (data.isNotEmpty()) {
                    val extras = ad.extras
                    if (extras != null) {
                        for (entry in data.entries) {
                            extras.setParameter(entry.key, entry.value)
                        }
                    }
                }
            }

            mediationUnit?.let { mediationUnit ->
                if (ad.extras == null && ad !is MediationBid) {
                    val data = parameters?.let {
                        if (it.isNotEmpty()) HashMap(it)
                        else null
                    }

                    ad.extras = if (mediationUnit.network.id == ad.sourceId)
                        ContentInfo(data, mediationUnit.label, "cas", mediationUnit.network)
                    else {
                        val groupConfig = AdapterRegistry.getById(ad.sourceId)
                        ContentInfo(data, "Lost", "cas", groupConfig)
                    }
                }
            }
        }

        // Example: an ad with price 0.0, precision 3 and bidResponse null receives costPerMille
        // and precision 2.
        if (ad.costPerMille == 0.0 && ad.revenuePrecision != 0 && ad !is MediationBid) {
            ad.costPerMille = costPerMille
            ad.revenuePrecision = if (bidResponse == null) 2 else 1
        }

        if (CasSettingsHolder.settings.debugMode) {
            val source = if (ad.sourceId == 32) ad.sourceName
            else AdSourceNames.getName(ad.sourceId)
            Log.println(
                Log.DEBUG,
                "CAS.AI",
                "${logTag} > $source: " +
                        (if (ad is MediationBid) "Bid " else "Content loaded ") +
                        ServiceLocator.priceFormat.format(ad.costPerMille).let { "\$$it" } +
                        " [${getElapsedTime()} ms]" + ""
            )
        }

        // The callback is cleared before delivery so that any later result sees no callback.
        setCallback(null)
        callback.onAdLoaded(request ?: this, ad)
    }

    override fun resumeLoad() {
        val callback = getCallback()
        if (callback == null) {
            Log.println(Log.ERROR, "CAS.AI", "${logTag}: Callback lost due loading process")
            // Same fallback as in loadContent when the callback is gone.
            deliverError(null)
            return
        }
        loadAd(callback)
    }

    fun deliverError(error: AdError?) {
        val mainAdapter = ServiceLocator.getMainAdapter(casId)
        if (mainAdapter != null) {
            val format = format
            // All banner-type formats share queue 0. A missing queue is created on first use.
            // Without a main adapter, nothing happens.
            val index = if (format.isBannerType) 0 else format.index
            var queue = mainAdapter.loadQueues[index]
            if (queue == null) {
                queue = LoadQueue()
                mainAdapter.loadQueues[index] = queue
            }
            queue.onRequestCompleted(this, error)
        }
    }

    override fun onError(error: AdError) {
        onLoadFailed(error)
    }

    fun fillAdSourceInfo(ad: MediationAd) {
        if (ad.unitId.isEmpty()) ad.unitId = unitId
        // Source 33 is replaced by the mediation network's id, plus its name for network 32.
        // Without a mediation unit, the adapter's network id is used.
        if (ad.sourceId == 33) {
            val mediation = mediationUnit
            if (mediation != null) {
                ad.sourceId = mediation.network.id
                if (mediation.network.id == 32)
                    ad.sourceName = mediation.network.name
            } else {
                adapter?.let {
                    ad.sourceId = it.config.networkId
                }
            }
        }
    }

    override fun onLoadFailed(error: AdError) {
        // A pending signal request takes the failure, and the load callback is left untouched.
        val signalCallback = signalCallbackRef.reference?.get() as Bidder?
        if (signalCallback != null) {
            super.onLoadFailed(error)
            setSignalCallback(null)
            try {
                signalCallback.onBidError(error)
            } catch (e: Throwable) {
                Log.println(Log.ERROR, "CAS.AI", "${logTag}: Signal failure${ThrowableFormatter.format(e, StringBuilder(": "))}")
            }
            return
        }

        super.onLoadFailed(error)

        val callback = getCallback()
        if (callback == null) {
            Log.println(
                Log.ERROR,
                "CAS.AI",
                "${logTag}: Ad load failure after request completed"
            )
            deliverError(null)
            return
        }

        // Code 8 keeps the callback, so a later result can still be delivered to it.
        if (error.code != 8) setCallback(null)

        // The loss URL is consumed and sent only when it no longer contains the literal
        // ${AUCTION_LOSS}.
        val lossNotice = removeParameter("cas_loss_url")
        if (lossNotice != null) {
            val notice = lossNotice.toString()
            if (!notice.contains("\${AUCTION_LOSS}")) {
                if (CasSettingsHolder.settings.debugMode) Log.println(Log.VERBOSE, "CAS.AI", "${logTag}: Loss notice on load content failed")
                val request = Request.Builder().url(notice).apply { prepare() }
                HttpSendTask(request, this).run()
            }
        }

        try {
            // A code 10 error is prefixed with the network name, unless the network is 33 or the
            // label starts with "Core". Example: "Format not implemented" becomes "<network name>:
            // Format not implemented".
            mediationUnit?.let { mediation ->
                if (error.code == 10
                    && mediation.network.id != 33
                    && !mediation.label.startsWith("Core")
                ) {
                    val title = mediation.network.name
                    callback.onAdFailedToLoad(this, AdError(error.code, "$title: ${error.message}"))
                } else callback.onAdFailedToLoad(this, error)
            } ?: callback.onAdFailedToLoad(this, error)
        } catch (e: Throwable) {
            Log.println(Log.ERROR, "CAS.AI", "${logTag}: Load failure${ThrowableFormatter.format(e, StringBuilder(": "))}")
        }
    }

    override fun onSuccess(signalsData: String) {
        // The timeout is cancelled even when no bidder is waiting.
        cancelTimeout()

        val bidder = signalCallbackRef.reference?.get() as Bidder?
        if (bidder != null) {
            setSignalCallback(null)

            if (CasSettingsHolder.settings.debugMode) Log.println(Log.DEBUG, "CAS.AI", "${logTag}: Signals [${getElapsedTime()} ms]: $signalsData")

            try {
                bidder.onSignalsReceived(signalsData)
            } catch (e: Throwable) {
                Log.println(Log.ERROR, "CAS.AI", "${logTag}: Signal success${ThrowableFormatter.format(e, StringBuilder(": "))}")
            }
            return
        }

        Log.println(Log.WARN, "CAS.AI", "${logTag}: Collect signals success but callback is not set")
    }

    override fun asBannerRequest(): BannerRequest {
        return this as BannerRequest
    }

    /**
     * Combines the callback's tag, or the format label, with the adapter's tag.
     */
    override val logTag: String get() {
        return "${getCallback()?.logTag ?: format.label} > " +
                (adapter?.logTag ?: "(Adapter not set)")
    }

    override fun getParameter(key: String): Any? {
        // A value from the mediation unit takes precedence over this request's own parameter.
        return mediationUnit?.getParameter(key) ?: super.getParameter(key)
    }
}
