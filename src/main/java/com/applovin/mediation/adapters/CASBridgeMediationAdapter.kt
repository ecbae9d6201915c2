/*
 * Implements the banner, interstitial and native adapter interfaces through one private load path.
 * Each entry point picks a wrapper for its format, and load records the activity and wrapper
 * before passing the request to the CoreAdapter registered for the unit id. Later MAX calls rely
 * on that stored state: showInterstitialAd uses the wrapper and activeAd, onLoadError reports
 * through the wrapper, and onDestroy releases the ad and clears both.
 */
package com.applovin.mediation.adapters

import android.app.Activity
import android.content.Context
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.MaxAdViewAdapter
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.MaxInterstitialAdapter
import com.applovin.mediation.adapter.MaxNativeAdAdapter
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.velvovik.adapters.applovin.core.CoreAdapterRegistry
import com.velvovik.adapters.applovin.wrapper.AdapterBridge
import com.velvovik.adapters.applovin.wrapper.BannerAdWrapper
import com.velvovik.adapters.applovin.wrapper.InterstitialAdWrapper
import com.velvovik.adapters.applovin.wrapper.NativeAdAdapter
import com.velvovik.mediation.core.MediationAd

/**
 * The SDK's custom network in MAX: MAX asks it for a banner, interstitial or native ad of a unit,
 * the unit's CoreAdapter loads one through the SDK's own mediation, and the wrapper reports it and
 * its events back to MAX. One instance serves one MAX load.
 */
class CASBridgeMediationAdapter : MaxAdViewAdapter, MaxInterstitialAdapter, MaxNativeAdAdapter {

    /** The loaded SDK ad handed to MAX; while set, the unit's CoreAdapter refuses new loads. */
    internal var activeAd: MediationAd? = null

    /** The price MAX asks the SDK ad to beat, from the placement id. */
    internal var floor: Double? = null

    internal var wrapper: AdapterBridge? = null
        /**
         * Readable within the module, but only this class replaces it, in load and onDestroy.
         */
        private set

    internal lateinit var context: Context
        /**
         * Set on every load. Reading it before the first load throws, as for any unset lateinit
         * property.
         */
        private set

    internal fun onLoadError(error: MaxAdapterError) {
        // Does nothing before a load or after onDestroy, when no wrapper is set.
        wrapper?.onAdLoadFailed(error)
    }

    override fun loadAdViewAd(
        parameters: MaxAdapterResponseParameters,
        format: MaxAdFormat,
        activity: Activity,
        listener: MaxAdViewAdapterListener
    ) {
        load(parameters, activity, BannerAdWrapper(listener, CoreAdapterRegistry.toCasFormat(format, parameters)), format)
    }

    override fun loadInterstitialAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        listener: MaxInterstitialAdapterListener
    ) {
        load(parameters, activity, InterstitialAdWrapper(listener), MaxAdFormat.INTERSTITIAL)
    }

    override fun showInterstitialAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        listener: MaxInterstitialAdapterListener
    ) {
        val wrapper = wrapper
        // No wrapper means no load has taken place or the adapter was destroyed, so MAX is told
        // the display failed.
        if (wrapper == null) listener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED, null)
        else wrapper.showAd(activity, activeAd)
    }

    override fun loadNativeAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        listener: MaxNativeAdAdapterListener
    ) {
        load(parameters, activity, NativeAdAdapter(listener), MaxAdFormat.NATIVE)
    }

    private fun load(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        wrapper: AdapterBridge,
        format: MaxAdFormat
    ) {
        context = activity
        // Both are set before loadAd, so callbacks fired during the load already find them.
        this.wrapper = wrapper
        // Adapters are looked up by unit id and network name, so loads for one unit go to the same
        // CoreAdapter.
        CoreAdapterRegistry.getOrCreateAdapter(parameters.adUnitId, NETWORK_NAME)
            .loadAd(this, parameters, wrapper, format, NETWORK_NAME)
    }

    /** MAX is done with this load: the ad it held is released. */
    fun onDestroy() {
        // The ad is destroyed before the references are dropped. A second call finds them null and
        // does nothing.
        activeAd?.destroy()
        activeAd = null
        wrapper = null
    }

    private companion object {
        const val NETWORK_NAME = "CASBridge"
    }
}
