/*
 * Enforces a minimum gap between an interstitial's dismissal and its next load. selectLoader may
 * lock the interval from remote settings, and onAdDismissed stamps the shared close time.
 * getLoadDelay turns these values into a wait in milliseconds.
 */
package com.velvovik.internal.content.screen

import android.content.Context
import android.util.Log
import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdFormat
import settings.CasSettingsHolder

class InterstitialUnit(context: Context?, casId: String) :
        AbstractScreenAd(context, casId, AdFormat.INTERSTITIAL) {

    @JvmField
    var lockedInterval = -1

    @JvmField
    var remoteInterval = -1

    override fun selectLoader(mainAdapter: MainAdAdapter) {
        super.selectLoader(mainAdapter)
        if (mainAdapter.isInitialized()) {
            lockedInterval = mainAdapter.remoteSettings.minInterval
            if (lockedInterval > 0 && CasSettingsHolder.settings.debugMode) {
                Log.println(
                        Log.DEBUG, "CAS.AI", logTag + ": " +
                        "Min interval locked to " + lockedInterval + " by remote configuration"
                )
            }
        }
    }

    override fun getLoadDelay(): Int {
        val loadTime = AbstractScreenAd.lastAdCloseTime.get()
        var delay = ServiceLocator.getLoadDelayMillis()

        // Interval precedence: a locked value of 0 or more wins, then remoteInterval unless it is
        // -1, then the app setting. An interval of 0 or less adds no wait.
        var minInterval = lockedInterval
        if (minInterval <= -1) {
            minInterval =
                    if (remoteInterval == -1) {
                        CasSettingsHolder.settings.interstitialInterval
                    } else remoteInterval
        }
        if (minInterval > 0) {
            // Example: the ad closed at 10,000 ms, the interval is 30 s and the time is now 25,000
            // ms, so the wait is 15,000 ms, which replaces any smaller base delay.
            val calcDelay = loadTime + minInterval * 1000L - System.currentTimeMillis()
            if (calcDelay > 0L) {
                delay = maxOf(delay, calcDelay.toInt())
            }
        }
        return delay
    }

    override fun onAdDismissed(ad: MediationAd) {
        // The time is recorded before the parent handles the dismissal, so any later getLoadDelay
        // measures from this dismissal.
        AbstractScreenAd.lastAdCloseTime.set(System.currentTimeMillis())
        super.onAdDismissed(ad)
    }
}
