/*
 * Base request for ad content that reads its activity, context, settings and privacy from
 * ServiceLocator and merges the mediation unit's keys into the extras. The object also serves as
 * its own load timeout runnable: run reports TIMEOUT, cancelTimeout removes it from handler, and a
 * non-null handler means the timeout is pending.
 */
package com.velvovik.internal.content

import ads.AdError
import android.app.Activity
import android.app.Application
import android.os.Handler
import android.util.Log
import com.velvovik.internal.mediation.MediationUnit
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.AdSettings
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.PrivacyService
import com.velvovik.mediation.core.AdContext
import com.velvovik.sdk.base.RefreshController
import settings.CasSettingsHolder

abstract class CasAdContent(override var casId: String)
    : AdExtras(null), RefreshController, AdContext {

    override var handler: Handler? = null
    var mediationUnit: MediationUnit? = null
    override var loadStartTime = 0L

    override fun getActivity(): Activity? {
        return ServiceLocator.contextService.activity
    }

    override fun getActivityOrFail(): Activity? {
        val activity = getActivity()
        if (activity == null) {
            onLoadFailed(AdError(13))
            return null
        }
        return activity
    }

    override fun getUnitLabel(): String {
        return mediationUnit?.label ?: ""
    }

    override fun getSettings(): AdSettings {
        return ServiceLocator.adSettings
    }

    /**
     * Returns the base set unchanged without a unit; otherwise returns a new set holding both.
     */
    override fun getKeys(): Set<String> {
        val keys = super.getKeys()
        val add = mediationUnit?.getKeys() ?: return keys
        val set = HashSet(keys)
        set.addAll(add)
        return set
    }

    override fun getContext(): Application {
        return ServiceLocator.contextService.application
    }

    override fun getContextService(): ContextService {
        return ServiceLocator.contextService
    }

    override fun getPrivacy(): PrivacyService {
        return ServiceLocator.privacy
    }

    override fun isForeground(): Boolean {
        return ServiceLocator.isForeground()
    }

    /**
     * Returns 0 before any load start, e.g. a start at 1000 and a current time of 1250 give 250.
     */
    fun getElapsedTime(): Long {
        return if (loadStartTime > 0L) {
            System.currentTimeMillis() - loadStartTime
        } else 0L
    }

    override fun run() {
        // Cleared first so isPending is false while the failure is handled.
        handler = null
        onLoadFailed(AdError.TIMEOUT)
    }

    override fun cancelTimeout() {
        handler?.removeCallbacks(this)
        handler = null
    }

    override fun isPending(): Boolean = handler != null

    override fun onLoadFailed(error: AdError) {
        // Codes 10, 8 and 2 and ContentLoadException are logged as WARN in every mode; other
        // errors log at VERBOSE, and only in debug mode, since WARN ranks above DEBUG and VERBOSE
        // below it.
        val severityLevel = when {
            error.code == 10
                    || error.code == 8 -> Log.WARN
            error.code == 2
                    || error is ContentLoadException -> Log.WARN
            else -> Log.VERBOSE
        }
        if (severityLevel > Log.DEBUG || CasSettingsHolder.settings.debugMode) {
            Log.println(
                severityLevel, "CAS.AI",
                "$logTag: Failed: $error [${getElapsedTime()} ms]"
            )
        }
        // Any failure also removes a pending timeout, so run cannot report a second failure.
        cancelTimeout()
    }
}
