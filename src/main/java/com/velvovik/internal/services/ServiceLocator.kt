/*
 * Process-wide singleton through which SDK code reaches the app context, device and privacy
 * holders, HTTP client and the main adapter of each CAS id. Once a context is attached, its
 * ActivityTracker registers for activity lifecycle callbacks. Those callbacks set isAppPaused and,
 * on the next resume, release the tasks queued by postponeFlow or waitForActivity. Most services
 * are created with the object; the HTTP client and the local user id are built on first use, the
 * latter needing an attached context.
 */
package com.velvovik.internal.services

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import com.velvovik.internal.ThrowableFormatter
import com.velvovik.internal.content.screen.ScreenAdTimeouts
import com.velvovik.mediation.core.MediationAd
import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.mediation.LogTagged
import com.velvovik.sdk.base.BackgroundExecutor
import okhttp3.OkHttpClient
import settings.CasSettingsHolder
import java.lang.ref.WeakReference
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit

/**
 * The SDK's shared state and services: the app context and activity, device and app info,
 * privacy, the HTTP client, and the main adapter of each CAS id.
 */
object ServiceLocator {

    @Volatile
    var isMainProcess = true

    @Volatile
    var isDemoMode = false

    var adManagerTag: String? = null

    /**
     * Free-form options by name; the flag checks below and SdkSettings read their booleans and
     * numbers from it.
     */
    val extraParams: MutableMap<String, Any> = HashMap()

    @Volatile
    var sdkEnabled = true

    /** True while no activity of the app is resumed. */
    @Volatile
    var isAppPaused = false

    var impressionDepth = 0

    /** Revenue of all impressions, in thousandths of USD. */
    var impressionRevenue = 0L

    /** An id of this install for bid requests, made once and kept in the preferences. */
    val localUserId: String by lazy {
        val prefs = getPreferences()
        prefs.getString("cas_local_user_id", null)
            ?: java.util.UUID.randomUUID().toString().also { prefs.edit().putString("cas_local_user_id", it).apply() }
    }

    var tenjin: TenjinPlugin? = TenjinPlugin()

    val contextService = ActivityTracker()

    val privacy = PrivacyState()

    val consentManager = ConsentManager()

    val network = NetworkState()

    val appInfo = AppInfo()

    val location = LocationInfo()

    val adSettings = SdkSettings()

    val deviceInfo = DeviceInfo()

    val adTimer = AdTimer()

    val adRegistry = AdRegistry()

    /** Hears the ad of every impression; set by whoever needs them. */
    var impressionHandler: ImpressionHandler = ImpressionHandler { }

    /** Reports paid impressions to the app's analytics; null when the app has none. */
    var analytics: AnalyticsReporter? = null

    val logger = object : LogTagged {
        override val logTag: String get() = "Consent Flow"
    }

    /**
     * Built once on first use with 10-second connect and read timeouts, and shared by every
     * caller.
     */
    val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
    }

    /** Prices with up to 4 decimals: 1.5 gives "1.5". */
    val priceFormat = DecimalFormat("0.####")

    private val adapters = HashMap<String, MainAdAdapter>()

    private val postponed = ArrayList<Runnable>()

    fun attachContext(context: Context) {
        // Attaching comes first, because appInfo.read and the tracker's application getter throw
        // while no application is attached.
        setApplicationContext(context)
        // An activity passed in becomes the current one at once, so activity and context are
        // available before any lifecycle callback arrives.
        if (context is Activity) contextService.onResumed(context)
        appInfo.read(contextService.application)
    }

    fun setApplicationContext(context: Context) {
        // Any context is reduced to its application context; if that is not an Application,
        // nothing is attached.
        contextService.attach(context.applicationContext as? Application ?: return)
    }

    /** True once a context is attached. */
    fun isStarted(): Boolean = contextService.isAttached()

    fun isAvailable(): Boolean = sdkEnabled && isStarted()

    /** Demo ads: the demo id or demo mode. */
    fun isTestMode(): Boolean = isDemoMode

    fun isDebugMode(): Boolean = CasSettingsHolder.settings.debugMode

    fun isNetworkDebug(): Boolean = extraParams["network_debug"] == true

    fun isVerboseLogging(): Boolean = extraParams["verbose_logging"] == true

    /** The screen-ad checks of an activity restart while an ad shows. */
    fun isActivityRestartCheckEnabled(): Boolean = extraParams["activity_restart_check"] != false

    fun isForeground(): Boolean = !isAppPaused

    /**
     * Uses the current activity when one is held, otherwise the application, and throws while
     * nothing is attached.
     */
    fun getPreferences(): SharedPreferences =
        contextService.context.getSharedPreferences("com.cleversolutions.ads.file", Context.MODE_PRIVATE)

    /** Milliseconds left before loads may start again after a fullscreen ad closed. */
    fun getLoadDelayMillis(): Int =
        (adTimer.delayUntil - System.currentTimeMillis()).coerceAtLeast(0L).toInt()

    /**
     * While the app is paused the task waits for the next resumed activity; true when postponed.
     */
    fun postponeFlow(task: Runnable): Boolean {
        // The task is queued only while the app is paused; otherwise false comes back and nothing
        // is kept.
        if (!isAppPaused) return false
        synchronized(postponed) { postponed.add(task) }
        return true
    }

    /**
     * Runs the task once an activity is resumed; false when there is no context to wait on.
     */
    fun waitForActivity(task: Runnable): Boolean {
        // Unlike postponeFlow, this queues even while an activity is resumed, so the task waits
        // for the next onActivityResumed.
        if (!isStarted()) return false
        synchronized(postponed) { postponed.add(task) }
        return true
    }

    internal fun onActivityResumed() {
        isAppPaused = false
        // The queue is copied and cleared under the lock and the tasks run outside it on the
        // background executor, so a task that queues again lands in the next batch.
        val tasks = synchronized(postponed) {
            ArrayList(postponed).also { postponed.clear() }
        }
        for (task in tasks) BackgroundExecutor.execute(task)
    }

    fun findAdapter(casId: String): MainAdAdapter? = synchronized(adapters) { adapters[casId] }

    fun getOrCreateAdapter(casId: String): MainAdAdapter = synchronized(adapters) {
        // getOrPut under the lock creates the adapter on the first request for a CAS id and
        // returns that same one afterwards.
        adapters.getOrPut(casId) { MainAdAdapter(casId) }
    }

    fun getMainAdapter(casId: String): MainAdAdapter = getOrCreateAdapter(casId)

    /**
     * The app's context and its resumed activity, tracked through the activity lifecycle.
     */
    class ActivityTracker : com.velvovik.mediation.ContextService, Application.ActivityLifecycleCallbacks {

        private var app: Application? = null

        private var current: WeakReference<Activity>? = null

        fun isAttached(): Boolean = app != null

        @Synchronized
        fun attach(application: Application) {
            // Only the first application is kept; a later attach neither replaces it nor registers
            // the callbacks twice.
            if (app != null) return
            app = application
            application.registerActivityLifecycleCallbacks(this)
        }

        /** Remembers the activity as the current one. */
        fun onResumed(activity: Activity) {
            // Held weakly, so this reference alone does not keep the activity alive.
            current = WeakReference(activity)
        }

        override val activity: Activity?
            get() = current?.get()?.takeUnless { it.isFinishing }

        override val application: Application
            get() = app ?: throw IllegalStateException("CAS context not attached")

        override val context: Context
            get() = current?.get() ?: application

        override fun onActivityResumed(activity: Activity) {
            onResumed(activity)
            // Resuming clears the paused flag and hands the queued tasks to the executor before
            // the restart check runs.
            ServiceLocator.onActivityResumed()
            try {
                // A failing restart check is logged as a warning and does not break the lifecycle
                // callback.
                ScreenAdTimeouts.checkActivityRestart(activity)
            } catch (e: Exception) {
                Log.println(Log.WARN, "CAS.AI", "Service: Activity restart check" + ThrowableFormatter.format(e, StringBuilder(": ")))
            }
        }

        override fun onActivityPaused(activity: Activity) {
            // Only pausing the tracked activity marks the app paused; pausing any other activity
            // leaves the flag alone.
            if (current?.get() === activity) isAppPaused = true
        }

        override fun onActivityDestroyed(activity: Activity) {
            // Only the tracked activity's reference is dropped, after which context falls back to
            // the application.
            if (current?.get() === activity) current = null
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    /** The time before which no load starts (after a fullscreen ad closed). */
    class AdTimer {
        @Volatile
        var delayUntil = 0L
    }

    /** The impressions of ads on screen, weakly held. */
    class AdRegistry {
        private val ads = java.util.WeakHashMap<Any, Long>()

        @Synchronized
        fun register(ad: Any) {
            // Maps the ad to its registration time; with weak keys, an entry disappears once
            // nothing else holds the ad.
            ads[ad] = System.currentTimeMillis()
        }
    }

    fun interface ImpressionHandler {
        fun onImpression(ad: MediationAd)
    }

    /** The app's analytics (Firebase, AppsFlyer) for paid impressions. */
    interface AnalyticsReporter {
        fun logImpression(
            network: String, format: String, unitId: String?, value: Double,
            cohort: String?, firebase: Boolean, appsFlyer: Boolean
        )
    }

    class DeviceInfo {
        /** The device is one of the settings' test devices. */
        fun isTestDevice(): Boolean =
            CasSettingsHolder.settings.testDeviceIds.contains(ServiceLocator.appInfo.deviceId)
    }

    /** Settings of every ad, from the global settings. */
    class SdkSettings : com.velvovik.mediation.MediationSettings {
        override val debugMode: Boolean get() = CasSettingsHolder.settings.debugMode
        override val isMutedAdSounds: Boolean get() = false
        override val testDeviceIds: Set<String> get() = CasSettingsHolder.settings.testDeviceIds
        /**
         * A number of any type is truncated to Int, e.g. 2.9 gives 2; a missing key or a
         * non-number gives the default.
         */
        override fun getInt(key: String, default: Int): Int =
            (extraParams[key] as? Number)?.toInt() ?: default
        /**
         * Only a real Boolean counts; the string "true" gives the default.
         */
        override fun getBoolean(key: String, default: Boolean): Boolean =
            extraParams[key] as? Boolean ?: default
    }
}
