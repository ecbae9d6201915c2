/*
 * Tracks one ad impression from load to report. The constructor records the load; then onShown,
 * onRevenueUpdate and trackClick refresh the unit, creative, revenue and source from the latest
 * MediationAd, and each marks its own bit through markFlag so its work runs once per instance.
 * onRevenueUpdate bumps the shared impression counters and queues trackImpression on
 * BackgroundExecutor. trackImpression persists those counters, routes paid revenue to the tenjin
 * plugin, the saved revenue bundle or the analytics service as config.flags bits select, posts
 * tracker and listener events and logs a summary line.
 */
package com.velvovik.internal.content

import ads.AdInfo
import ads.AdSourceNames
import ads.AdType
import settings.CasSettingsHolder
import com.velvovik.internal.CasLog
import com.velvovik.internal.BannerViewUtils
import com.velvovik.internal.ThrowableFormatter
import com.velvovik.internal.main.AdUtils
import com.velvovik.internal.mediation.AdNetwork
import com.velvovik.internal.mediation.AdapterRegistry
import com.velvovik.internal.services.AnalyticsEventTask
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.LogTagged
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.BackgroundExecutor
import android.os.Build
import android.util.Log
import org.json.JSONObject
import kotlin.math.roundToLong

class AdImpression(
    loadedAd: MediationAd,
    format: AdFormat,
    internal val casId: String,
    loadTime: Long,
    requestOptions: Int
) : AdInfo {

    internal val format: AdFormat

    /**
     * unitId, creativeId, revenuePrecision and revenue start from the loaded ad and are
     * overwritten by onShown or onRevenueUpdate.
     */
    private var unitId: String?
    private var creativeId: String?
    private val networkSuffix: String?
    private var revenue = 0.0
    private var revenuePrecision = 0
    internal var source: AdNetwork
    /**
     * Declared before init so that the init block, and the updateRevenue call inside it, can
     * already read services and config.
     */
    internal val mainServices = ServiceLocator.getMainAdapter(casId).services
    /**
     * Holds the bits set by markFlag: 1 by onShown, 2 by onRevenueUpdate and 8 by trackClick.
     */
    internal var flags = 0

    /**
     * revenuePrecision must be assigned before updateRevenue, because updateRevenue reads the
     * field and not the ad. source starts as the registry default until updateSource replaces it.
     * Event 2 goes to the tracker, when the tracker creates one, and to the listeners, and then
     * the ad is registered.
     */
    init {
        this.format = format
        val adapter = AdapterRegistry.getDefault()
        source = adapter
        revenuePrecision = loadedAd.revenuePrecision
        unitId = loadedAd.unitId
        creativeId = loadedAd.creativeId
        networkSuffix = AdUtils.getNetworkSuffix(loadedAd)
        updateRevenue(loadedAd)
        updateSource(loadedAd)

        val eventInfo = mainServices.eventTracker.createEvent(2)
        if (eventInfo != null) {
            eventInfo.setFormat(format)
            eventInfo.setAd(loadedAd, null)
            eventInfo.setLoadTime(loadTime)
            eventInfo.setLoadMode(requestOptions)
            eventInfo.postAsync()
        }
        mainServices.adListeners.postEvent(2, format, loadedAd)
        ServiceLocator.adRegistry.register(loadedAd)
    }

    /**
     * Indexes 0, 5 and 6 all report as Banner, and any unknown index reports as None.
     */
    override val adType: AdType
        get() = when (format.index) {
            1 -> AdType.Interstitial
            2 -> AdType.Rewarded
            0, 5, 6 -> AdType.Banner
            3 -> AdType.AppOpen
            4 -> AdType.Native
            else -> AdType.None
        }

    override val identifier
        get() = unitId

    override fun getRevenue() = revenue

    /**
     * Maps the internal code to the reported one: 0 reports 2, 1 reports 1, and every other value
     * reports 0.
     */
    override fun getRevenuePrecision() = when (revenuePrecision) {
        0 -> 2
        1 -> 1
        else -> 0
    }

    override fun getSourceName(): String? {
        return source.name
    }

    fun getFormat(): AdFormat {
        return format
    }

    /**
     * Divides the per-mille revenue by 1000, so a revenue of 2.0 gives 0.002.
     */
    fun getValue() = revenue / 1000.0

    /**
     * The source from ContentInfo extras wins only when its sourceId matches the ad's; otherwise
     * the registry lookup by sourceId decides.
     */
    fun updateSource(loadedAd: MediationAd) {
        val extras = loadedAd.extras
        if (extras is ContentInfo) {
            val creator = extras.source
            if (creator != null && loadedAd.sourceId == creator.sourceId) {
                source = creator
                return
            }
        }
        source = AdapterRegistry.getById(loadedAd.sourceId)
    }

    /**
     * The debug log prints on every call. The tracker event 4 and the listener event are posted
     * only on the first click, because markFlag(8) returns true after that.
     */
    fun trackClick(loadedAd: MediationAd, debugUnit: LogTagged) {
        if (CasSettingsHolder.settings.debugMode) {
            val source = if (loadedAd.sourceId == 32) {
                loadedAd.sourceName
            } else {
                AdSourceNames.getName(loadedAd.sourceId)
            }
            Log.println(Log.DEBUG, "CAS.AI","${debugUnit.logTag} > $source: Click")
        }

        if (markFlag(8)) return
        val eventManager = mainServices.eventTracker
        val eventInfo = eventManager.createEvent(4)
        if (eventInfo != null) {
            eventInfo.setFormat(format)
            eventInfo.setAd(loadedAd, null)
            BackgroundExecutor.execute(eventInfo)
        }
        mainServices.adListeners.postEvent(4, format, loadedAd)
    }

    /**
     * Returns false and does nothing if it already ran for this impression. Otherwise it runs any
     * pending bill, picks an error flag, refreshes the ad data and counters, and hands the
     * reporting to trackImpression on a background thread.
     */
    fun onRevenueUpdate(loadedAd: MediationAd, debugUnit: LogTagged): Boolean {
        if (markFlag(2)) return false
        loadedAd.extras?.let { extras ->
            val bill = extras.getParameter("cas_bid_bill")
            if (bill != null) {
                // The bill is removed from the extras before it is queued, so a later read of
                // these extras finds none.
                extras.setParameter("cas_bid_bill", null)
                if (CasSettingsHolder.settings.debugMode) {
                    val source = if (loadedAd.sourceId == 32) {
                        loadedAd.sourceName
                    } else {
                        AdSourceNames.getName(loadedAd.sourceId)
                    }
                    Log.println(Log.VERBOSE, "CAS.AI","${debugUnit.logTag} > $source: Post billing notice")
                }
                BackgroundExecutor.execute(bill as Runnable)
            }
        }
        // lastRevenue keeps the scaled revenue from before this update; both the drop check and
        // trackImpression use it.
        var newFlag = 0
        val newCpm = loadedAd.costPerMille
        val lastRevenue = revenue
        if (newCpm > 0) {
            val config = mainServices.config
            val revenueScale = if ((config.flags and 0x200) == 0x200) {
                config.revenueScale
            } else {
                1f
            }
            // Compares the raw new CPM against the old scaled revenue. With scale 1 the threshold
            // is a 20% drop: last 2.0 and new 1.5 give 0.5 > 0.4, so flag 32 is set. With scale
            // 0.8 the threshold becomes 0.8, and 1.5 passes.
            if (lastRevenue - newCpm > (1.0 - revenueScale + 0.2) * lastRevenue) {
                if (CasSettingsHolder.settings.debugMode) {
                    val source = if (loadedAd.sourceId == 32) {
                        loadedAd.sourceName
                    } else {
                        AdSourceNames.getName(loadedAd.sourceId)
                    }
                    Log.println(Log.DEBUG, "CAS.AI","${debugUnit.logTag} > $source: Revenue fell more than 20%")
                }
                newFlag = 32
            }
        } else if (loadedAd.revenuePrecision == 0) {
            // A missing CPM together with precision 0 sets flag 64.
            newFlag = 64
        }
        unitId = loadedAd.unitId
        creativeId = loadedAd.creativeId
        revenuePrecision = loadedAd.revenuePrecision
        updateRevenue(loadedAd)
        updateSource(loadedAd)
        // The shared counters are bumped here, before the background task persists them. Revenue
        // is stored in thousandths, so 0.988 adds 988.
        ServiceLocator.impressionDepth++
        if (revenue > 0) {
            ServiceLocator.impressionRevenue += (revenue * 1000.0).roundToLong()
        }

        // The task gets this impression itself, so it reads the fields as they are at the time it
        // runs.
        BackgroundExecutor.execute {
            trackImpression(this, loadedAd, newFlag, lastRevenue)
        }
        return true
    }

    fun getNetworkName(): String {
        val suffix = networkSuffix
        if (suffix != null) {
            return source.name + suffix
        }
        return source.name
    }

    /**
     * Example: a CPM of 1.23456 at scale 0.8 gives 0.987648, and rint of 987.648 is 988, so
     * revenue becomes 0.988. The scale applies only when config.flags has bit 0x200.
     */
    fun updateRevenue(loadedAd: MediationAd) {
        revenue = if (revenuePrecision == 0) {
            0.0
        } else {
            val config = mainServices.config
            val revenueScale = if ((config.flags and 0x200) == 0x200) {
                config.revenueScale
            } else {
                1f
            }
            val newValue = loadedAd.costPerMille * revenueScale
            Math.rint(newValue * 1000.0) / 1000.0
        }
    }

    /**
     * Returns true if the bit was already set; otherwise it sets the bit and returns false, so
     * callers go on only on the first call.
     */
    fun markFlag(flag: Int): Boolean {
        return if (flags and flag == flag) {
            true
        } else {
            flags = flags or flag
            false
        }
    }

    /**
     * Returns false on repeat calls. The ad data is refreshed only if onRevenueUpdate has not yet
     * run, so the show does not overwrite the data from that update.
     */
    fun onShown(loadedAd: MediationAd, debugUnit: LogTagged): Boolean {
        if (markFlag(1)) return false
        if (flags and 2 != 2) {
            unitId = loadedAd.unitId
            creativeId = loadedAd.creativeId
            revenuePrecision = loadedAd.revenuePrecision
            updateRevenue(loadedAd)
            updateSource(loadedAd)
        }
        if (CasSettingsHolder.settings.debugMode) {
            val source = if (loadedAd.sourceId == 32) {
                loadedAd.sourceName
            } else {
                AdSourceNames.getName(loadedAd.sourceId)
            }
            Log.println(Log.DEBUG, "CAS.AI","${debugUnit.logTag} > $source: Shown creative ${loadedAd.creativeId} ")
        }
        return true
    }

    companion object {

        /**
         * Called in the background from onRevenueUpdate. errorFlag is the 32 or 64 chosen there,
         * or 0, and oldRevenue is the revenue before that update, which goes into the impression
         * event.
         */
        fun trackImpression(impression: AdImpression, ad: MediationAd, errorFlag: Int, oldRevenue: Double) {
            // Update shared prefs modifications data
            val app = ServiceLocator.contextService.context
            if (app != null) {
                // A failed preference write is only logged and does not stop the reporting below.
                try {
                    val prefs = app.getSharedPreferences("com.cleversolutions.ads.file", 0)
                    val editor = prefs.edit()
                    editor.putInt("prefs_impression_depth", ServiceLocator.impressionDepth)
                    editor.putLong("prefs_impression_revenue", ServiceLocator.impressionRevenue)
                    editor.apply()
                } catch (e: Throwable) {
                    CasLog.log("Service: Edit CAS Prefs failed", ThrowableFormatter.format(e, StringBuilder(": ")), Log.ERROR, "CAS.AI")
                }
            }

            val mConfig = impression.mainServices.config

            // Impressions with precision 0, or whose source id is 31, skip all revenue reporting
            // but still get the events and the log line below.
            val isPaid = impression.revenuePrecision != 0
                    && impression.source.sourceId != 31
            if (isPaid) {
                if ((mConfig.flags and 0x1000) == 0x1000) {
                    tryReportTenjin(impression)
                }

                val reportAppsFlyer = (mConfig.flags and 0x80) == 0x80
                val reportFirebase = (mConfig.flags and 0x100) == 0x100
                if (reportAppsFlyer || reportFirebase) {
                    // With bit 0x400, or with bit 0x800 for fullscreen formats, positive revenue
                    // is added to the persisted bundle. Otherwise each impression goes straight to
                    // analytics, with flags that say which targets to use.
                    if ((mConfig.flags and 0x400) == 0x400
                        || ((mConfig.flags and 0x800) == 0x800 && impression.format.isFullscreen)
                    ) {
                        if (impression.getValue() > 0) {
                            mConfig.revenueBundle += (impression.revenue * 1000.0).roundToLong()
                            val app = ServiceLocator.contextService.context
                            if (app != null) {
                                try {
                                    val prefs = app.getSharedPreferences("com.cleversolutions.ads.file", 0)
                                    val editor = prefs.edit()
                                    editor.putLong("impression_revenue_bundle", mConfig.revenueBundle)
                                    editor.apply()
                                } catch (e: Throwable) {
                                    CasLog.log("Service: Edit CAS Prefs failed", ThrowableFormatter.format(e, StringBuilder(": ")), Log.ERROR, "CAS.AI")
                                }
                            }
                            if (CasSettingsHolder.settings.debugMode) {
                                Log.println(Log.DEBUG, "CAS.AI","Analytics service: Impression added to bundle")
                            }
                        }
                    } else {
                        ServiceLocator.analytics?.logImpression(
                            impression.getNetworkName(),
                            impression.format.label,
                            impression.unitId,
                            impression.getValue(),
                            mConfig.cohort,
                            reportFirebase,
                            reportAppsFlyer
                        )
                    }
                }
            }

            val impressionEvent = impression.mainServices.eventTracker.createEvent(3)
            if (impressionEvent != null) {
                impressionEvent.setFormat(impression.format)
                impressionEvent.setAd(ad, oldRevenue)
                impressionEvent.run()
            }
            impression.mainServices.adListeners.postEvent(3, impression.format, ad)

            // A nonzero errorFlag produces a separate analytics event that carries the flag and
            // the source id.
            if (errorFlag != 0) {
                val errorEvent = AnalyticsEventTask(
                    errorFlag,
                    impression.casId,
                    null,
                    impression.source.sourceId,
                    impression.format,
                    null
                )
                errorEvent.run()
            }

            // The value part appears only for a positive value, with precision codes 1, 2 and 3
            // shown as =, > and ~ and any other code as ?. The creative id and country appear only
            // when present.
            val message = StringBuilder(impression.format.label).apply {
                append(" Ad Impression ")
                append(impression.getNetworkName())
                if (impression.getValue() > 0) {
                    append(" | Value ")
                    append(
                        when (impression.revenuePrecision) {
                            1 -> "="
                            2 -> ">"
                            3 -> "~"
                            else -> "?"
                        }
                    )
                    append(" ")
                    val valueUSD = impression.getValue()
                    val valueText = ServiceLocator.priceFormat.format(valueUSD)
                    append("$")
                    append(valueText)
                }
                val creativeId = impression.creativeId
                if (creativeId != null && creativeId.isNotEmpty()) {
                    append(" | CreativeId: ")
                    append(creativeId)
                }
                append(" | UnitId: ")
                append(impression.unitId)

                val country = ServiceLocator.location.countryCode
                if (country != null) {
                    append(" | Country: ")
                    append(country)
                }
                append(" | CAS: 4.2.0 | API: ")
                append(Build.VERSION.SDK_INT)
                append(" | Device: ")
                append(Build.MANUFACTURER)
                append(" ")
                append(Build.MODEL)
            }.toString()
            Log.println(Log.INFO, "CAS.AI", message)
            ServiceLocator.impressionHandler.onImpression(ad)
        }

        /**
         * Gets or creates the plugin's SDK instance and event method, and returns without sending
         * if either is missing. It then sends the impression as JSON, with precision 0 as
         * undisclosed, 1 as bid and anything else as floor.
         */
        private fun tryReportTenjin(impression: AdImpression) {
            val plugin = ServiceLocator.tenjin ?: return
            var instance = plugin.instance
            if (instance == null) {
                val sdkClass = BannerViewUtils.findClass("com.tenjin.android.TenjinSDK")
                if (sdkClass == null) {
                    if (CasSettingsHolder.settings.debugMode) {
                        Log.println(Log.DEBUG, "CAS.AI","Tenjin Service: SDK Not included")
                    }
                    ServiceLocator.tenjin = null
                }
                instance = plugin.createInstance(sdkClass) ?: return
            }
            val eventSend = plugin.eventMethod ?: return
            val revenuePrecision = when (impression.revenuePrecision) {
                0 -> "undisclosed"
                1 -> "bid"
                else -> "floor"
            }
            try {
                val data = JSONObject()
                    .put("ad_unit_id", impression.unitId)
                    .put("creative_id", impression.creativeId ?: JSONObject.NULL)
                    .put("network_name", impression.getNetworkName())
                    .put("revenue", impression.revenue)
                    .put("revenue_precision", revenuePrecision)
                    .put("format", impression.format.label.lowercase())
                    .put("ad_revenue_currency", "USD")
                eventSend.invoke(instance, data)
                if (CasSettingsHolder.settings.debugMode) {
                    Log.println(Log.VERBOSE, "CAS.AI","Tenjin Service: Impression event")
                }
            } catch (e: Throwable) {
                CasLog.log("Tenjin Service: Impression event failed", ThrowableFormatter.format(e, StringBuilder(": ")), Log.ERROR, "CAS.AI")
            }
        }

    }

}
