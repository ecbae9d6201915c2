/*
 * Bridges MAX listener callbacks to the mediation layer under network id 5. While a request is
 * pending, load outcomes go to that request. Once it is cleared, failures go to the ad event
 * listener instead. The loaded ad taken from the core registry at load time is reused when revenue
 * is paid, and that is also when the impression is reported.
 */
package com.velvovik.adapters.applovin.core

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.velvovik.adapters.applovin.AppLovinExtras
import com.velvovik.adapters.applovin.reportWaterfall
import com.velvovik.adapters.applovin.toAdError
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.BackgroundAdLoader
import com.velvovik.mediation.core.MediationBaseAd
import com.velvovik.mediation.core.MediationRequest

abstract class AppLovinBaseAd(maxUnitId: String) : MediationBaseAd(5, maxUnitId),
    BackgroundAdLoader, MaxAdListener, MaxAdRevenueListener {

    /**
     * Replaced on each load from the registry and kept until destroy, so revenue callbacks can
     * fill info from it.
     */
    private var loadedAd: MediationAd? = null
    var request: MediationRequest? = null
    val maxUnitId = maxUnitId

    final override fun onAdClicked(ad: MaxAd) {
        listener?.onAdClicked(this)
    }

    final override fun onAdHidden(ad: MaxAd) {
        listener?.onAdDismissed(this)
    }

    final override fun onAdDisplayed(ad: MaxAd) {
    }

    final override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        // Display failures take the same listener path as load failures that arrive with no
        // pending request.
        notifyLoadFailure(error)
    }

    final override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        request?.let {
            it.onLoadFailed(error.toAdError())
            error.waterfall?.reportWaterfall(it)
            // Clearing the request sends any later load failure to the listener through the elvis
            // branch.
            request = null
        } ?: notifyLoadFailure(error)
    }

    private fun notifyLoadFailure(error: MaxError) {
        listener?.onAdFailed(this, error.toAdError())
    }

    override fun onAdLoaded(ad: MaxAd) {
        // The registry lookup is keyed by ad unit id. A null result skips attaching the SDK to the
        // native ad below.
        loadedAd = CoreAdapterRegistry.takeLoadedAd(ad.adUnitId, ad)
        request?.let {
            CoreAdapterRegistry.fillAdInfo(this, ad, loadedAd, it)
            if (loadedAd != null) {
                AppLovinExtras.getNativeAd(ad)?.let { sdkAd ->
                    CoreAdapterRegistry.getSdk()?.let { sdk -> AppLovinExtras.attachSdk(sdk, sdkAd) }
                }
            }
            ad.waterfall?.reportWaterfall(it)
        }
    }

    final override fun onAdRevenuePaid(ad: MaxAd) {
        // Info is filled here without a request. The impression comes from this revenue callback
        // because onAdDisplayed does nothing.
        CoreAdapterRegistry.fillAdInfo(this, ad, loadedAd, null)

        listener?.onAdImpression(this)
    }

    /**
     * After both fields are cleared, later MAX callbacks find no request or loaded ad.
     */
    override fun destroy() {
        super.destroy()
        loadedAd = null
        request = null
    }
}
