/*
 * Runnable that records one health event. run raises a shared counter keyed by CAS id and code,
 * then, only in debug mode, logs the code, format, network, unit and error.
 */
package com.velvovik.internal.services

import ads.AdError
import android.util.Log
import ads.AdSourceNames
import com.velvovik.sdk.AdFormat
import settings.CasSettingsHolder

/**
 * An SDK health event: a unit failed in a way worth reporting. code: 4 configuration of a core
 * unit, 8 bid failure, 16 exception, 32 revenue fell, 64 no revenue, 128 show failure. The event is
 * counted per CAS id and written to the log.
 */
class AnalyticsEventTask(
    val code: Int,
    val casId: String,
    val error: AdError?,
    val sourceId: Int,
    val format: AdFormat,
    val unit: Any?
) : Runnable {

    override fun run() {
        synchronized(counts) {
            // Keys join id and code: casId "demo" with code 8 gives "demo_8". A missing entry
            // counts from 0, so the first event stores 1.
            counts[casId + "_" + code] = (counts[casId + "_" + code] ?: 0) + 1
        }
        if (CasSettingsHolder.settings.debugMode) {
            Log.println(
                Log.DEBUG, "CAS.AI",
                "Analytics: event $code ${format.label} ${AdSourceNames.getName(sourceId)}" +
                        (unit?.let { " [$it]" } ?: "") + (error?.let { ": $it" } ?: "")
            )
        }
    }

    companion object {
        /** Number of events per "<casId>_<code>". */
        @JvmStatic
        val counts = HashMap<String, Int>()
    }
}
