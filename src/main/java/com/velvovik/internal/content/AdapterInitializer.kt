/*
 * Runs one initialization of a weakly held network adapter and passes its result to queued
 * InitCallbacks. Callers go through initWithCasId or prepare. These either answer the callback at
 * once or queue it and return this handler, so the caller can then call startInitialization.
 * startInitialization picks a thread from the "in_ui_init" setting, and initAdapter calls initAds.
 * The adapter reports back through onSuccess or onLoadFailed. State 10 marks a running
 * initialization and 2 a success, while 1 follows a failure or a later reset; failures with code 0
 * or 9 clear their error after a delay.
 */
package com.velvovik.internal.content

import ads.AdError
import android.content.ActivityNotFoundException
import android.util.Log
import com.velvovik.internal.ReferenceHolder
import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.internal.mediation.AdapterUnit
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.api.InitCallback
import com.velvovik.mediation.core.AdapterInitRequest
import com.velvovik.mediation.core.SdkVersionInfo
import com.velvovik.sdk.base.BackgroundExecutor
import settings.CasSettingsHolder
import java.lang.ref.WeakReference

class AdapterInitializer : AdapterUnit(), AdapterInitRequest, Iterable<Any> {

    /**
     * Callbacks waiting for the current initialization. Each path detaches the list before
     * notifying it, so a queued callback is called at most once.
     */
    var pendingCallbacks: ArrayList<InitCallback>? = null

    // Holds the adapter weakly
    val adapterHolder = ReferenceHolder<SdkVersionInfo>(null)

    override val isSdkReady: Boolean
        get() = ServiceLocator.isStarted() && ServiceLocator.sdkEnabled

    override fun asIterable(): Iterable<Any> {
        return this
    }

    override fun iterator(): Iterator<Any> {
        // The network settings are looked up by the current casId, and the level comes from the
        // mediation unit's network, falling back to networkId when there is no unit.
        val settingsSegments = ServiceLocator.findAdapter(casId)
            ?.state?.config
        val networkLevel = mediationUnit?.network?.level ?: networkId
        return AdUnitIterator(settingsSegments, networkLevel)
    }

    override val appId: String
        get() = adapterId

    override fun validatedAppId(): String? {
        // An empty adapterId fails initialization with code 10 through onLoadFailed, which also
        // answers every queued callback; code 10 schedules no later reset.
        if (adapterId.isEmpty()) {
            onLoadFailed(AdError(10, "App ID not configured"))
            return null
        }
        return adapterId
    }

    fun getAdapter(): SdkVersionInfo? = adapterHolder.reference?.get()

    fun setAdapter(networkId: Int, adapter: SdkVersionInfo) {
        // Only a weak reference is kept, so once the adapter is collected, getAdapter returns null
        // and the lost-adapter paths take over.
        adapterHolder.reference = WeakReference(adapter)
        this.networkId = networkId
    }

    fun initWithCasId(
        casId: String,
        callback: InitCallback?
    ): AdapterInitializer? {
        // Checks run in this order: lost adapter, already initialized, stored error. Each answers
        // the callback at once and returns null.
        val adapter = getAdapter()
        if (adapter == null) {
            callback?.onInitializationFailed(AdError(0, "Weak adapter lost"))
            return null
        }
        if (adapter.isInitialized()) {
            callback?.onInitialized()
            return null
        }
        error?.let {
            callback?.onInitializationFailed(it)
            return null
        }
        // The callback is queued before the state check, so a caller arriving while initialization
        // runs (state 10) is still notified, but gets null and must not start it again.
        if (callback != null) {
            val list = pendingCallbacks
                ?: ArrayList<InitCallback>().also { pendingCallbacks = it }
            list.add(callback)
        }
        if (state == 10) {
            return null
        }
        this.casId = casId
        return this
    }

    /**
     * Readies the adapter for a request: the request continues at once when the adapter is
     * initialized, else it waits for the initialization that the returned handler starts (null
     * when one is already running or has failed).
     */
    fun prepare(casId: String, request: ContentAdRequest): AdapterInitializer? =
        initWithCasId(casId, object : InitCallback {
            override fun onInitialized() = request.continueLoad()
            override fun onInitializationFailed(error: AdError) = request.onLoadFailed(error)
        })

    fun startInitialization() {
        // A lost adapter fails and clears the queued callbacks; the next getAdapter then returns
        // and nothing starts.
        val adapter = getAdapter()
        if (adapter == null) {
            val lostError = AdError(0, "Adapter instance is lost")
            pendingCallbacks?.let {
                pendingCallbacks = null
                for (callback in it) {
                    callback.onInitializationFailed(lostError)
                }
            }
        }
        val adapter2 = getAdapter() ?: return
        state = 10
        error = null
        // Only adapters other than MainAdAdapter get the settings for casId applied before their
        // initialization.
        if (adapter2 !is MainAdAdapter) {
            val segments = ServiceLocator.findAdapter(casId)
                ?.state?.config
            applySettings(segments, null)
        }
        // "in_ui_init" defaults to 1 for networkId 4, 10 or 15, meaning init on the main thread.
        // For example, networkId 4 called from a background thread is posted to the main thread,
        // while networkId 7 called on the main thread moves to the background.
        if (BackgroundExecutor.isMainThread()) {
            if (getInt("in_ui_init", if (networkId == 4 || networkId == 10 || networkId == 15) 1 else 0) == 1) {
                initAdapter()
            } else {
                BackgroundExecutor.runInBackground(createInitRunnable())
            }
        } else {
            if (getInt("in_ui_init", if (networkId == 4 || networkId == 10 || networkId == 15) 1 else 0) == 1) {
                BackgroundExecutor.runOnMainThread(createInitRunnable())
                return
            }
            initAdapter()
        }
    }

    fun createInitRunnable(): Runnable {
        return Runnable {
            initAdapter()
        }
    }

    fun initAdapter() {
        if (getAdapter() == null) {
            val lostError = AdError(0, "Adapter instance is lost")
            pendingCallbacks?.let {
                pendingCallbacks = null
                for (callback in it) {
                    callback.onInitializationFailed(lostError)
                }
            }
        }
        val adapter = getAdapter() ?: return
        state = 10
        // The start time feeds getElapsedTime, which onSuccess logs.
        loadStartTime = System.currentTimeMillis()
        if (CasSettingsHolder.settings.debugMode) Log.println(
            Log.DEBUG, "CAS.AI", logTag + ": " + ("Begin ["
                    + adapter.adapterVersion + "; "
                    + (if (BackgroundExecutor.isMainThread()) "UI" else "BG") + "; "
                    + adapterId + "]") + ""
        )

        try {
            adapter.initAds(this)
            // initAds may report synchronously; if state is still 10 afterwards, a 5000 ms task
            // using this handler is scheduled, except for MainAdAdapter and units labelled
            // "Core...".
            if (state == 10 && adapter !is MainAdAdapter
                && !getUnitLabel().startsWith("Core")
            ) {
                cancelTimeout()
                BackgroundExecutor.schedule(5000, this)
                return
            }
        } catch (activity: ActivityNotFoundException) {
            if (CasSettingsHolder.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "$logTag: Delayed to wait Activity")
            }
            val retryTask = createResumeInitRunnable()
            if (!ServiceLocator.waitForActivity(retryTask)) {
                BackgroundExecutor.schedule(1000, retryTask)
            }
        } catch (throwable: Throwable) {
            // Missing SDK classes become code 10, which gets no later reset; any other throwable
            // keeps its cause in a ContentLoadException.
            val error = if (throwable is NoClassDefFoundError || throwable is ClassNotFoundException)
                AdError(10, "SDK Not Found")
            else ContentLoadException("Initialize exception", throwable)
            onLoadFailed(error)
        }
    }

    /**
     * Repeats the thread choice of startInitialization but does not reset state or error or
     * reapply settings.
     */
    private fun createResumeInitRunnable(): Runnable {
        return Runnable {
            if (BackgroundExecutor.isMainThread()) {
                if (getInt("in_ui_init", if (networkId == 4 || networkId == 10 || networkId == 15) 1 else 0) == 1) {
                    initAdapter()
                } else {
                    BackgroundExecutor.runInBackground(createInitRunnable())
                }
            } else {
                if (getInt("in_ui_init", if (networkId == 4 || networkId == 10 || networkId == 15) 1 else 0) == 1) {
                    BackgroundExecutor.runOnMainThread(createInitRunnable())
                    return@Runnable
                }
                initAdapter()
            }
        }
    }

    override fun onSuccess() {
        val adapter = getAdapter() ?: return
        if (CasSettingsHolder.settings.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", logTag + ": " + "Successes [${getElapsedTime()} ms]")
        }
        // The pending timeout is cancelled before the state changes, so it cannot act on a
        // finished initialization.
        cancelTimeout()
        state = 2
        error = null
        // A success callback from an adapter that still says it is not initialized is turned into
        // a NOT_INITIALIZED failure.
        if (!adapter.isInitialized()) {
            onLoadFailed(AdError.NOT_INITIALIZED)
            return
        }
        val callbacks = pendingCallbacks ?: return
        pendingCallbacks = null

        // Optional delay before the pending callbacks are notified
        val delayAfter = getInt("after_init_ms", if (networkId == 5) 500 else 0)
        if (delayAfter > 0) {
            BackgroundExecutor.schedule(delayAfter) {
                notifyPendingSuccess(callbacks)
            }
        } else {
            notifyPendingSuccess(callbacks)
        }
    }

    override fun onLoadFailed(error: AdError) {
        // The base handler runs first. Storing the error makes later initWithCasId calls fail at
        // once until scheduleRestore clears it.
        super.onLoadFailed(error)
        getAdapter() ?: return
        state = 1
        this.error = error
        pendingCallbacks?.let {
            pendingCallbacks = null
            for (callback in it) {
                callback.onInitializationFailed(error)
            }
        }
        // Code 0 waits 60000 ms and code 9 waits 10000 ms before the reset; any other code returns
        // here and stays failed.
        val repeatInitAfter = when (error.code) {
            0 -> 60000
            9 -> 10000
            else -> return
        }
        scheduleRestore(repeatInitAfter)
    }

    fun scheduleRestore(timeoutMillis: Int) {
        // The reset only acts if an error is still stored. Only MainAdAdapter starts initializing
        // again right away; other adapters wait for the next initWithCasId caller.
        BackgroundExecutor.schedule(timeoutMillis) {
            if (error != null) {
                error = null
                state = 1
                if (CasSettingsHolder.settings.debugMode) {
                    Log.println(Log.DEBUG, "CAS.AI", "$logTag: Initialization Restored")
                }
                if (getAdapter() is MainAdAdapter) {
                    initAdapter()
                }
            }
        }
    }

    private companion object Once {

        /**
         * Runs on whichever thread delivered onSuccess or ran the scheduled delay.
         */
        fun notifyPendingSuccess(callbacks: ArrayList<InitCallback>) {
            for (callback in callbacks) {
                callback.onInitialized()
            }
        }
    }
}
