/*
 * Groups the main adapter's reporting. ServicesConfig turns the remote settings into volatile
 * fields, and EventTracker hands out AdEvent objects that count themselves in its array when run.
 * AdEventListeners passes events on to its listeners. An AdEvent is filled through its chained
 * setters, then run directly or posted to the background executor with postAsync.
 */
package com.velvovik.internal.main

import ads.AdSourceNames
import android.util.Log
import com.velvovik.internal.JsonWriter
import com.velvovik.internal.content.AdExtras
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdFormat
import settings.CasSettingsHolder

/**
 * The main adapter's reporting: ad events, the listeners of ad events, and the reporting settings.
 */
class AdServices {

    val eventTracker = EventTracker()

    val adListeners = AdEventListeners()

    val config = ServicesConfig()
}

/**
 * Settings of the revenue reporting. flags: 0x80 AppsFlyer, 0x100 Firebase, 0x200 revenue scale,
 * 0x400 bundle all revenue, 0x800 bundle fullscreen revenue, 0x1000 Tenjin.
 */
class ServicesConfig : AdExtras(null) {
    /**
     * Bits combine. Example: 0x180 turns on both the 0x80 and the 0x100 features.
     */
    @Volatile var flags = 0
    @Volatile var revenueScale = 1f
    /** Revenue added to the bundle, in thousandths of USD. */
    @Volatile var revenueBundle = 0L
    @Volatile var cohort: String? = null

    override fun getUnitLabel(): String = "Main"

    fun apply(settings: HashMap<String, Any>) {
        // The copy keeps later changes to the caller's map away from the parameters. The lock
        // covers only the swap; the fields below are written after it.
        synchronized(this) { parameters = HashMap(settings) }
        flags = getInt("flags", 0)
        // A missing or non-numeric revenue_scale falls back to 1.
        revenueScale = (getParameter("revenue_scale") as? Number)?.toFloat() ?: 1f
        cohort = getString("cohort")
    }
}

/**
 * Makes ad events. Codes: 0 load request, 1 load fail, 2 loaded, 3 impression, 4 click, 5 reward,
 * 7 show request, 8 show fail, 9 shown.
 */
class EventTracker {

    /** Events sent, by code. */
    val sent = IntArray(10)

    /**
     * Every event made here is tied to this tracker, so counts from all its events accumulate in
     * sent.
     */
    fun createEvent(code: Int): AdEvent = AdEvent(code, this)
}

/**
 * One ad event: the format, the ad and its values, and named parameters. Running it records it.
 */
class AdEvent(val code: Int, private val tracker: EventTracker) : Runnable {

    var format: AdFormat? = null
    var ad: MediationAd? = null
    var oldRevenue: Double? = null
    var loadTime = 0L
    var loadMode = 0

    /**
     * The object is opened empty and never closed; the log line appends the closing brace itself.
     * Example: one key "a" with value 1 logs {"a":1}.
     */
    val params = JsonWriter().apply { begin(3, "{") }

    fun setFormat(format: AdFormat): AdEvent = apply { this.format = format }

    fun setAd(ad: MediationAd, oldRevenue: Double?): AdEvent = apply {
        this.ad = ad
        this.oldRevenue = oldRevenue
    }

    fun setLoadTime(millis: Long): AdEvent = apply { loadTime = millis }

    fun setLoadMode(mode: Int): AdEvent = apply { loadMode = mode }

    fun postAsync() = com.velvovik.sdk.base.BackgroundExecutor.execute(this)

    override fun run() {
        // Codes outside 0..9 are not counted. The tracker lock keeps concurrent runs from losing
        // increments.
        synchronized(tracker) { if (code in tracker.sent.indices) tracker.sent[code]++ }
        if (CasSettingsHolder.settings.debugMode) {
            // Source 32 uses the ad's own source name; every other id is looked up by number.
            val source = ad?.let { if (it.sourceId == 32) it.sourceName else AdSourceNames.getName(it.sourceId) }
            Log.println(
                Log.VERBOSE, "CAS.AI",
                "Event $code ${format?.label ?: ""} ${source ?: ""} $params}"
            )
        }
    }
}

/**
 * Listeners of the ad events of a CAS id (event code, format, ad).
 */
class AdEventListeners {

    fun interface Listener {
        fun onEvent(code: Int, format: AdFormat, ad: MediationAd?)
    }

    /**
     * Iteration walks a snapshot, so listeners can change while postEvent runs without an
     * exception.
     */
    private val listeners = java.util.concurrent.CopyOnWriteArrayList<Listener>()

    fun postEvent(code: Int, format: AdFormat, ad: MediationAd?) {
        // Listeners run on the caller's thread, in order; one that throws stops the ones after it.
        for (listener in listeners) listener.onEvent(code, format, ad)
    }
}
