/*
 * Runs a rewarded placement that can fall back to an interstitial load and decides when the user
 * is rewarded. loadState drives format choice: notifyError sets it to 7 and reloads,
 * loadAdForFormat maps 1 or 7 to a format and stores that format's index, and reportError and
 * onAdDismissed read it back. A reward comes either from onAdRewarded, which sets rewardEarned for
 * onAdDismissed to consume, or from a per-source remote switch. rewardUser guards each impression,
 * tracks event 5 and notifies listeners.
 */
package com.velvovik.internal.content.screen

import android.content.Context
import android.util.Log
import ads.AdError
import ads.AdSourceNames
import com.velvovik.internal.ThrowableFormatter
import com.velvovik.internal.content.AdImpression
import com.velvovik.internal.content.ContentInfo
import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.BackgroundExecutor
import java.util.concurrent.atomic.AtomicBoolean
import settings.CasSettingsHolder

class RewardedUnit(context: Context?, casId: String) :
        AbstractScreenAd(context, casId, AdFormat.REWARDED) {

    /**
     * This stays null until remote configuration supplies a value, and notifyError then falls back
     * to the app setting.
     */
    @JvmField
    var extraFillEnabled: Boolean? = null

    @JvmField
    var loadState = 2

    @JvmField
    val rewardEarned = AtomicBoolean(false)

    override fun selectLoader(mainAdapter: MainAdAdapter) {
        super.selectLoader(mainAdapter)
        if (mainAdapter.isInitialized()) {
            val allowExtraFill = mainAdapter.config.getBooleanOrNull("rewarded_extra_fill")
            if (allowExtraFill != null) {
                extraFillEnabled = allowExtraFill
                if (CasSettingsHolder.settings.debugMode) {
                    Log.println(
                            Log.DEBUG, "CAS.AI", logTag + ": " +
                            "Extra fill interstitial ad enabled = " + allowExtraFill +
                            " by remote configuration"
                    )
                }
            }
        }
    }

    override fun getLoadDelay(): Int {
        return 0
    }

    override fun notifyError(error: AdError) {
        // Fallback is considered only while loadState is 2 and the error code is not 9. Every
        // other error goes straight to super.
        if (loadState == 2 && error.code != 9) {
            val extraFill = extraFillEnabled ?: CasSettingsHolder.settings.isRewardedExtraFillEnabled

            if (extraFill) {
                Log.println(Log.INFO, "CAS.AI", "$logTag: Try load Interstitial Ad for Rewarded")
                // This is set before loadAd so that loadAdForFormat selects INTERSTITIAL.
                // Returning keeps this error from reaching super.
                loadState = 7
                loadAd(null, loadMode)
                return
            }
        }
        super.notifyError(error)
    }

    override fun loadAdForFormat(format: AdFormat) {
        val selectedFormat = when (loadState) {
            1 -> AdFormat.REWARDED
            7 -> AdFormat.INTERSTITIAL
            else -> format
        }
        // Storing the chosen format's index means later loadState checks reflect the format
        // actually requested.
        loadState = selectedFormat.index

        super.loadAdForFormat(selectedFormat)
    }

    override fun resetAd(force: Boolean) {
        super.resetAd(force)
    }

    override fun onAdRewarded(ad: MediationAd) {
        rewardEarned.set(true)
    }

    override fun onAdDismissed(ad: MediationAd) {
        tracker?.let { adImpression ->
            if (rewardEarned.getAndSet(false) || loadState == 1) {
                rewardUser(adImpression, ad)
            } else {
                // Otherwise the source's remote config can still grant the reward when
                // always_reward_user is 1. A missing ContentInfo, source or config means no
                // reward.
                val contentInfo = ad.extras as? ContentInfo

                contentInfo?.source?.also { source ->
                    val remoteConfig = source.config
                    if (remoteConfig != null) {
                        val allowReward = remoteConfig.getInt(
                                "always_reward_user", 0
                        ) == 1
                        if (allowReward) {
                            if (CasSettingsHolder.settings.debugMode) {
                                val sourceName =
                                        if (ad.sourceId == 32) ad.sourceName
                                        else AdSourceNames.getName(ad.sourceId)
                                Log.println(
                                        Log.DEBUG, "CAS.AI", logTag + " > " + sourceName +
                                        ": Remote config allows rewarding the user"
                                )
                            }
                            rewardUser(adImpression, ad)
                        }
                    }
                }
            }
        }
        super.onAdDismissed(ad)
    }

    fun rewardUser(adImpression: AdImpression, ad: MediationAd) {
        // Returns without rewarding when markFlag(4) returns true. checkActivityRestart also calls
        // markFlag(4) on the same impression.
        if (adImpression.markFlag(4)) {
            return
        }

        if (CasSettingsHolder.settings.debugMode) {
            val sourceName =
                    if (ad.sourceId == 32) ad.sourceName
                    else AdSourceNames.getName(ad.sourceId)
            Log.println(
                    Log.VERBOSE, "CAS.AI", logTag + " > " + sourceName + ": User Earned Reward"
            )
        }
        // A null task skips only the tracking event, and listeners and showListener are still
        // notified.
        val task = adImpression.mainServices.eventTracker.createEvent(5)
        if (task != null) {
            task.setFormat(adImpression.format)
            task.setAd(ad, null)
            BackgroundExecutor.execute(task)
        }
        adImpression.mainServices.adListeners.postEvent(
                5,
                adImpression.format, ad
        )
        // A throwing app callback is caught and logged, so onAdDismissed still reaches its super
        // call.
        try {
            showListener?.onComplete()
        } catch (e: Throwable) {
            Log.println(
                    Log.ERROR, "CAS.AI", logTag + ": On User earned reward"
                    + ThrowableFormatter.format(e, StringBuilder(": "))
            )
        }
    }

    override fun reportError(error: AdError?) {
        // With loadState 1, the error is delivered while the request's format reads INTERSTITIAL,
        // and the format is then restored to REWARDED.
        if (loadState == 1) {
            (request as ScreenAdImpl).format = AdFormat.INTERSTITIAL
            request.deliverError(error)
            (request as ScreenAdImpl).format = AdFormat.REWARDED
        } else {
            request.deliverError(error)
        }
    }

}
