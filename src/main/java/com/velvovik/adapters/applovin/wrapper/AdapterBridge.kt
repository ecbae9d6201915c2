/*
 * Base for the adapters that turn mediation ad events into MAX adapter listener calls, with one
 * subclass per format. It is the AdEventListener of the mediation ad: attachListener registers it
 * after a load, and showAd registers it and shows a fullscreen ad. Expiry and generic failures are
 * translated into the abstract onAdLoadFailed and onAdDisplayFailed. The activity passed to showAd
 * is kept and preferred when the ad asks for one. It also writes debug logs of adapter parameters
 * and builds creative bundles.
 */
package com.velvovik.adapters.applovin.wrapper

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.applovin.impl.sdk.utils.BundleUtils
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.api.AdEventListener
import com.velvovik.mediation.api.MediationApi
import com.velvovik.mediation.core.FullscreenAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationRequest
import com.velvovik.sdk.AdFormat
import ads.AdError
import ads.AdSourceNames
import org.json.JSONObject
import settings.CasSettingsHolder

internal abstract class AdapterBridge(val format: AdFormat) : AdEventListener {

    /**
     * Set only by showAd; while null, the context service's activity is used.
     */
    private var activity: Activity? = null

    final override val logTag: String get() = "${format.label} > Internal Bridge"

    override fun getContextService(): ContextService {
        return MediationApi.getContextService()
    }

    override fun getActivityForAd(ad: MediationAd): Activity? {
        // When neither activity exists, the ad is failed with code 13 through onAdFailed, which
        // becomes a MAX display failure, and null is returned.
        val activity = activity ?: getContextService().activity
        if (activity != null) return activity
        onAdFailed(ad, AdError(13))
        return null
    }

    override fun onAdFailed(ad: MediationAd, error: AdError) {
        // Nests the mediation error inside MAX's display-failed error so that both codes and
        // messages are kept; no creative bundle is sent.
        val apsError = MaxAdapterError.AD_DISPLAY_FAILED
        onAdDisplayFailed(
            MaxAdapterError(
                apsError.code, apsError.message,
                error.code, error.message
            ), null
        )
    }

    abstract fun onAdLoadFailed(error: MaxAdapterError)

    abstract fun onAdDisplayFailed(
        error: MaxAdapterError,
        creativeAndNetworkBundle: Bundle?
    )

    fun logAdParameters(params: MaxAdapterResponseParameters?) {
        // Nothing is logged unless mediation logging is on; missing params are logged as an error
        // even outside debug mode, while the full dump also requires debug mode.
        if (!MediationApi.isLogEnabled()) return
        if (params == null) {
            Log.e("CAS.AI_C", "No adapter params")
            return
        }
        if (!CasSettingsHolder.settings.debugMode) return
        // The bid response is cut to its first 50 characters; custom and local extras are appended
        // only when non-empty.
        var logAdParams = "$logTag: Load ad ${params.adUnitId}" +
            "\nPlacement: ${params.thirdPartyAdPlacementId}" +
            "\nBid response: ${params.bidResponse?.take(50)}" +
            "\nServer: ${BundleUtils.toJSONObject(params.serverParameters)}"
        if (!params.customParameters.isEmpty) {
            logAdParams += "\nCustom: ${BundleUtils.toJSONObject(params.customParameters)}"
        }
        if (params.localExtraParameters.isNotEmpty()) {
            logAdParams += "\nLocal: ${JSONObject(params.localExtraParameters)}"
        }
        Log.println(Log.DEBUG, "CAS.AI", "$logAdParams")
    }

    /**
     * Attaches this bridge as listener of the loaded ad.
     * Subclasses extend it to report the loaded ad.
     */
    open fun attachListener(request: MediationRequest, ad: MediationAd) {
        ad.listener = this
    }

    final override fun onAdExpired(ad: MediationAd) {
        // Final, so every format reports expiry as a load failure with AD_EXPIRED.
        onAdLoadFailed(MaxAdapterError.AD_EXPIRED)
    }

    /**
     * Rewarded, expanded and collapsed events are ignored here; subclasses override only the ones
     * they forward.
     */
    override fun onAdRewarded(ad: MediationAd) {
    }

    override fun onAdExpanded(ad: MediationAd) {
    }

    override fun onAdCollapsed(ad: MediationAd) {
    }

    fun createCreativeBundle(ad: MediationAd): Bundle? {
        // Returns null when the ad has no creative id, so listeners receive null instead of an
        // empty bundle.
        val creative = ad.creativeId ?: return null
        val result = Bundle()
        result.putString("creative_id", creative)
        return result
    }

    fun showAd(activity: Activity?, ad: MediationAd?) {
        // A null or non-fullscreen ad fails display at once, and the stored activity is left
        // unchanged.
        val fullscreen = ad as? FullscreenAd
        if (fullscreen == null) {
            onAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED, null)
            return
        }

        // Stored before show so that getActivityForAd, when called during show, returns this
        // activity.
        this.activity = activity

        // Any throwable from show is logged with its stack trace and reported as a display failure
        // instead of being rethrown.
        try {
            fullscreen.listener = this
            fullscreen.show(this)
        } catch (e: Throwable) {
            val stackTrace = ": ${Log.getStackTraceString(e)}"
            // Source id 32 uses the ad's own sourceName; any other id is looked up in
            // AdSourceNames.
            val sourceName = if (fullscreen.sourceId == 32) {
                fullscreen.sourceName
            } else {
                AdSourceNames.getName((fullscreen.sourceId))
            }
            Log.println(
                Log.ERROR, "CAS.AI", "$logTag > $sourceName: Show screen failed$stackTrace"
            )
            onAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED, null)
        }
    }
}
