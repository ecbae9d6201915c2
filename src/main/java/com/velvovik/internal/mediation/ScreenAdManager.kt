package com.velvovik.internal.mediation

import android.app.Activity

import adsapi.AdCallback
import adsapi.DefaultCasIdProvider

import com.velvovik.internal.content.screen.InterstitialUnit
import com.velvovik.internal.content.screen.RewardedUnit
import com.velvovik.sdk.base.SdkBaseConfig

internal class ScreenAdManager(
    private var priority: Int,
    private val managerID: String
) : DefaultCasIdProvider {

    override val casId: String
        get() = managerID

    /**
     * managerID, a constructor property, is set before these initializers run, so casId is ready
     * here.
     */
    private val primaryScreen = InterstitialUnit(null, casId)
    private val secondaryScreen = RewardedUnit(null, casId)

    private val baseConfig = SdkBaseConfig()

    /**
     * Both units share one SdkBaseConfig instance.
     */
    init {
        primaryScreen.setBaseConfig(getBaseConfig())
        secondaryScreen.setBaseConfig(getBaseConfig())
    }

    fun getBaseConfig(): SdkBaseConfig {
        return baseConfig
    }

    /**
     * Only the RewardedUnit is consulted for readiness and showing.
     */
    override fun isReady(): Boolean {
        return secondaryScreen.isAvailable()
    }

    override fun show(activity: Activity, callback: AdCallback) {
        secondaryScreen.setCallback(callback)
        secondaryScreen.show(activity, pauseGame = false)
    }
}
