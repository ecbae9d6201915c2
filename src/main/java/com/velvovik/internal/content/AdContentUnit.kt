/*
 * Binds one mediation ad at a time to a content loader and turns its callbacks into tracking and
 * subclass hooks. onAdLoaded decides whether a new ad replaces activeAd, and attachAd makes this
 * unit the ad's listener and creates the AdImpression tracker that later click, show, impression
 * and failure callbacks update. Subclass hooks for clicks, impressions, failures and expiry run
 * through companion dispatchers posted to BackgroundExecutor. resetAd posts destruction of a
 * replaced ad to the main thread. setActive toggles auto reload, which decides whether an expired
 * ad is reloaded or reported as a failure.
 */
package com.velvovik.internal.content

import ads.AdError
import ads.AdSourceNames
import android.app.Activity
import android.content.Context
import android.util.Log
import com.velvovik.internal.content.screen.RewardedUnit
import com.velvovik.internal.content.screen.ScreenAdImpl
import com.velvovik.internal.ThrowableFormatter
import com.velvovik.internal.services.AnalyticsEventTask
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.api.AdEventListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationRequest
import com.velvovik.mediation.core.MediationBid
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.BackgroundExecutor
import settings.CasSettingsHolder

abstract class AdContentUnit<T : ContentAdRequest>(
    context: Context?,
    request: T
) : BaseAdLoader<T>(context, request), AdEventListener {

    /**
     * Identity checks against this field in onAdLoaded and handleAdExpired decide whether an ad is
     * the bound one.
     */
    var activeAd: MediationAd? = null
    /**
     * Replaced on every attachAd; resetAd leaves it in place.
     */
    var tracker: AdImpression? = null

    protected fun attachAd(ad: MediationAd) {
        activeAd = ad
        ad.listener = this

        // Rewarded units load with the rewarded format.
        if (this is RewardedUnit) {
            (request as ScreenAdImpl).format = AdFormat.REWARDED
        }
        // The tracker snapshots request.format, so the rewarded override above has to come first;
        // loadTime is the request's elapsed load time at the moment of attaching.
        tracker = AdImpression(
            loadedAd = ad,
            format = request.format,
            casId = request.casId,
            loadTime = request.getElapsedTime(),
            requestOptions = loadMode
        )
    }

    /**
     * Acts only on a change: turning auto reload off cancels any pending load timeout, and turning
     * it on with no bound ad starts a load at once.
     */
    fun setActive(active: Boolean) {
        if (isAutoReload != active) {
            isAutoReload = active
            if (!active) {
                loadTimer?.cancelTimeout()
                loadTimer = null
            }
            if (active && activeAd == null) {
                loadAd(null, 1)
            }
        }
    }

    override fun getContextService(): ContextService {
        return ServiceLocator.contextService
    }

    override fun getActivityForAd(ad: MediationAd): Activity? {
        val activity = ServiceLocator.contextService.activity
        if (activity == null) {
            // A missing activity is reported as a failure of this ad, and null is still returned
            // to the caller.
            onAdFailed(ad, AdError(13))
        }
        return activity
    }

    /**
     * Exceptions from destroy are logged with logTag and not rethrown, so the task posted by
     * resetAd completes.
     */
    protected open fun destroyAd(ad: MediationAd) {
        try {
            ad.destroy()
        } catch (e: Throwable) {
            val message = ThrowableFormatter.format(e, StringBuilder(": "))
            Log.println(Log.ERROR, "CAS.AI", "$logTag: On Destroy ad$message")
        }
    }

    /**
     * Both references are cleared before destroy is queued, so late callbacks from the old ad no
     * longer match activeAd. Destroy touches the ad's views, so it runs on the main thread, ahead of
     * the next ad's content.
     */
    open fun resetAd(force: Boolean) {
        currentAd = null

        val ad = activeAd
        if (ad != null) {
            activeAd = null
            BackgroundExecutor.runOnMainThread { dispatchAdDestroy(this, ad) }
        }
    }

    override fun onAdLoaded(request: MediationRequest, ad: MediationAd) {
        if (ad is MediationBid) {
            super<BaseAdLoader>.onAdLoaded(request, ad)
            return
        }
        val current = activeAd
        // A back fill with negative cost never replaces a live paid ad, e.g. current 1.5 and new
        // -1.0 keeps the current ad, which is passed to the base loader as the load result.
        if (current != null && ad.costPerMille < 0.0 && current.costPerMille > 0.0) {
            if (CasSettingsHolder.settings.debugMode) {
                val sourceName = if (ad.sourceId == 32) {
                    ad.sourceName
                } else AdSourceNames.getName(ad.sourceId)

                Log.println(
                    Log.DEBUG, "CAS.AI", "$logTag > $sourceName: " +
                            "Skip back fill ad as live ad is applied"
                )
            }
            // Keep the live ad instead of the back fill ad.
            super<BaseAdLoader>.onAdLoaded(request, current)
            return
        }
        // Only a different ad unbinds and destroys the old one; a repeated load of the same ad
        // keeps its tracker.
        if (activeAd != ad) {
            resetAd(false)
            attachAd(ad)
        }
        super<BaseAdLoader>.onAdLoaded(request, ad)
    }

    fun handleAdExpired(ad: MediationAd) {
        if (activeAd == ad) {
            val sourceName = if (ad.sourceId == 32) {
                ad.sourceName
            } else AdSourceNames.getName(ad.sourceId)

            Log.println(Log.WARN, "CAS.AI", "$logTag > $sourceName: Ad Expired")
            // While a load is running, expiry is left to that load and the expired ad stays bound.
            if (isLoading) return
            resetAd(true)
            if (isAutoReload) {
                loadAd(null, 1)
            } else {
                postFailure(AdError.EXPIRED)
            }
        }
    }

    override fun onAdExpired(ad: MediationAd) {
        BackgroundExecutor.execute { dispatchAdExpired(this, ad) }
    }

    override fun onAdClicked(ad: MediationAd) {
        tracker?.trackClick(ad, this)
        BackgroundExecutor.execute { dispatchAdClicked(this, ad) }
    }

    override fun onAdShown(ad: MediationAd) {
        tracker?.onShown(ad, this)
    }

    override fun onAdRewarded(ad: MediationAd) {
    }

    /**
     * Nothing is dispatched unless the tracker accepts the revenue update for this ad.
     */
    override fun onAdImpression(ad: MediationAd) {
        val tracker = tracker
        if (tracker != null && tracker.onRevenueUpdate(ad, this)) {
            if ((tracker.flags and 1) != 1) {
                // Report the show first when it was not reported yet.
                onAdShown(ad)
            }
            BackgroundExecutor.execute { dispatchAdImpression(this, tracker) }
        }
    }

    override fun onAdDismissed(ad: MediationAd) {
    }

    override fun onAdFailed(ad: MediationAd, error: AdError) {
        val tracker = tracker
        if (tracker != null) {
            tracker.flags = 19
            // Errors with code 0 are also sent as an analytics event.
            if (error.code == 0) {
                val event = AnalyticsEventTask(
                    128,
                    tracker.casId, error, tracker.source.sourceId, tracker.format, null
                )
                BackgroundExecutor.execute(event)
            }
        }
        // Every failure reaches handleFailure, whether or not a tracker exists.
        BackgroundExecutor.execute { dispatchAdFailed(this, ad, error) }
    }

    abstract fun handleClick(ad: MediationAd)

    abstract fun handleFailure(ad: MediationAd, error: AdError)

    abstract fun handleImpression(impression: AdImpression)

    private companion object {

        // Clicked, impression and expired dispatchers catch any Throwable from the subclass hook
        // and log it with logTag; failed and destroy call straight through.
        fun dispatchAdClicked(d: AdContentUnit<*>, ad: MediationAd) {
            try {
                d.handleClick(ad)
            } catch (e: Throwable) {
                val message = ThrowableFormatter.format(e, StringBuilder(": "))
                Log.println(
                    Log.ERROR, "CAS.AI",
                    "${d.logTag}: On Ad Clicked$message"
                )
            }
        }

        fun dispatchAdImpression(d: AdContentUnit<*>, impression: AdImpression) {
            try {
                d.handleImpression(impression)
            } catch (e: Throwable) {
                val message = ThrowableFormatter.format(e, StringBuilder(": "))
                Log.println(
                    Log.ERROR, "CAS.AI",
                    "${d.logTag}: On Ad Impression$message"
                )
            }
        }

        fun dispatchAdFailed(d: AdContentUnit<*>, ad: MediationAd, error: AdError) {
            d.handleFailure(ad, error)
        }

        fun dispatchAdDestroy(d: AdContentUnit<*>, ad: MediationAd) {
            d.destroyAd(ad)
        }

        fun dispatchAdExpired(d: AdContentUnit<*>, ad: MediationAd) {
            try {
                d.handleAdExpired(ad)
            } catch (e: Throwable) {
                val message = ThrowableFormatter.format(e, StringBuilder(": "))
                Log.println(
                    Log.ERROR, "CAS.AI",
                    "${d.logTag}: On Ad Expired$message"
                )
            }
        }
    }
}
