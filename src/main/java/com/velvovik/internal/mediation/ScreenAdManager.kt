/*
 * Holds one interstitial and one rewarded unit under a single manager id, and gives both the same
 * base config as an extra event when the manager is built. onInitialized activates each unit whose
 * AdType flag is set in priority. isReady and show only use the rewarded unit.
 */
package com.velvovik.internal.mediation

import android.app.Activity
import ads.AdType

import ads.AdShowListener
import ads.AdManagerCore

import com.velvovik.internal.content.screen.InterstitialUnit
import com.velvovik.internal.content.screen.RewardedUnit
import com.velvovik.sdk.base.SdkBaseConfig

internal class ScreenAdManager(
    private var priority: Int,
    private val managerID: String
) : AdManagerCore {

    override val casId: String
        get() = managerID

    private val primaryScreen = InterstitialUnit(null, casId)
    private val secondaryScreen = RewardedUnit(null, casId)

    private val baseConfig = SdkBaseConfig()

    init {
        primaryScreen.addExtraEvent(getBaseConfig())
        secondaryScreen.addExtraEvent(getBaseConfig())
    }

    /**
     * Once the SDK is initialized the units of the ad types the manager was built with start
     * loading, and reload by themselves after each show.
     */
    fun onInitialized() {
        // Priority is read as a bit mask: with both flags set both units start, and with only
        // Rewarded set the interstitial stays inactive.
        if (priority and AdType.Interstitial.flag != 0) primaryScreen.setActive(true)
        if (priority and AdType.Rewarded.flag != 0) secondaryScreen.setActive(true)
    }

    fun getBaseConfig(): SdkBaseConfig {
        return baseConfig
    }

    override fun isReady(): Boolean {
        return secondaryScreen.isReadyToShow()
    }

    override fun show(activity: Activity, callback: AdShowListener) {
        // The listener is stored on the unit before showing, so it is in place for that show.
        secondaryScreen.showListener = callback
        secondaryScreen.showAd(activity, false)
    }
}
