/*
 * Fails a visible full-screen ad after a delay when its activity flow looks broken.
 * checkActivityRestart compares the given activity with classes recorded on the ad and may
 * schedule a timeout, either for a single-task launcher restart or for a return to the ad's own
 * activity. One shared task is kept in AbstractScreenAd.impressionTimeoutTask, and onTimeoutFired
 * reports only if the same ad is still visible.
 */
package com.velvovik.internal.content.screen

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.util.Log
import ads.AdError
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.sdk.base.BackgroundExecutor
import java.lang.ref.WeakReference
import settings.CasSettingsHolder

object ScreenAdTimeouts {
    @JvmStatic
    fun scheduleImpressionTimeout(timeout: Int, source: Int, screenAd: AbstractScreenAd) {
        if (ServiceLocator.isVerboseLogging() && CasSettingsHolder.settings.debugMode) {
            Log.println(
                Log.VERBOSE, "CAS.AI", screenAd.logTag + ": " + "Impression ad timeout #" + source +
                        " " + when {
                    timeout <= 0 -> "disabled by remote config"
                    else -> "began " + timeout + " ms"
                }
            )
        }
        // A timeout of zero or less is only logged, and nothing is scheduled.
        if (timeout <= 0) return

        // The task holds the ad only weakly. The previous task is cancelled, so at most one
        // timeout is pending.
        val thisPointer = WeakReference(screenAd)
        AbstractScreenAd.impressionTimeoutTask?.cancelTimeout()
        AbstractScreenAd.impressionTimeoutTask = BackgroundExecutor.schedule(timeout) {
            onTimeoutFired(thisPointer, source)
        }
    }

    @JvmStatic
    @Throws(PackageManager.NameNotFoundException::class)
    fun checkActivityRestart(activity: Activity) {
        // Any pending timeout is cancelled first, so this happens even on the early returns below.
        AbstractScreenAd.impressionTimeoutTask?.cancelTimeout()
        AbstractScreenAd.impressionTimeoutTask = null

        val screenAd = AbstractScreenAd.visibleAd ?: return
        val impression = screenAd.tracker ?: return

        val activeClass = activity.javaClass
        val isReturnToActiveActivity = activeClass == screenAd.activityClass

        // The first call records the resumed class unless it is the ad's own activity. Later calls
        // stop if that same class resumes again.
        val lastClass = screenAd.resumeActivityClass
        if (lastClass == null) {
            if (!isReturnToActiveActivity) {
                screenAd.resumeActivityClass = activeClass
            }
            return
        }
        if (activeClass == lastClass) {
            return
        }

        val ownerPackage = screenAd.request.mediationUnit
        if (ownerPackage != null && ownerPackage.label.startsWith("Core")) {
            return
        }

        var restartBySingleTask = false
        if (ServiceLocator.isActivityRestartCheckEnabled()) {
            // Detecting a single-task restart requires the check to be enabled, a
            // launcher-category intent and singleTask launchMode. The package manager lookup can
            // throw NameNotFoundException.
            activity.intent?.takeIf {
                it.hasCategory(Intent.CATEGORY_LAUNCHER)
            }?.let {
                val info = activity.packageManager.getActivityInfo(activity.componentName, 0)
                restartBySingleTask = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
            }
        }
        if (restartBySingleTask) {
            Log.println(
                    Log.WARN, "CAS.AI", screenAd.logTag +
                    ": Launch single task " + activeClass.name
            )
            if (impression.mainServices.config
                            .getBoolean("no_reward_abuse_restart")
            ) {
                Log.println(
                    Log.WARN, "CAS.AI", screenAd.logTag +
                        ": Block user reward for Restart Single task activity abuse"
                )
                impression.markFlag(4)
            }
        } else if (!isReturnToActiveActivity
                || !impression.mainServices.config.getBoolean("screenad_break_osaa")) {
            // Without a single-task restart, a timeout follows only on return to the ad's own
            // activity with screenad_break_osaa enabled.
            return
        }
        // Skip when the impression flag is already set
        if ((impression.flags and 0x10) != 0) return

        // Example: with no screenad_break_dfc value the wait is 1500 ms, tagged source 1 for a
        // single-task restart and source 2 otherwise.
        val defaultTimeout = impression.mainServices.config.getInt("screenad_break_dfc", 1500)
        scheduleImpressionTimeout(
            defaultTimeout,
            if (restartBySingleTask) 1 else 2,
            screenAd
        )
    }

    @JvmStatic
    fun onTimeoutFired(thisPointer: WeakReference<AbstractScreenAd>, source: Int) {
        val screenAd = thisPointer.get()
        // Does nothing when the ad was collected or a different ad, or none, is now visible.
        if (screenAd == null || screenAd !== AbstractScreenAd.visibleAd) return

        val ad = screenAd.activeAd ?: return
        val error = when (source) {
            1 -> AdError(
                    13,
                    "Ad Activity destroyed due to launcher activity restart"
            )
            2 -> AdError(
                    0,
                    "Ad Activity was destroyed, but the dismiss callback was not triggered"
            )
            3 -> AdError(
                    0,
                    "An unhandled error occurred, please check the logs for details"
            )
            else -> return
        }
        screenAd.onAdFailed(ad, error)
    }

    @JvmStatic
    fun isAdActive(): Boolean {
        return AbstractScreenAd.visibleAd != null
    }
}
