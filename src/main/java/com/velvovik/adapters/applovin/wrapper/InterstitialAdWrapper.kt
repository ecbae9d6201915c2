/*
 * Forwards a mediation interstitial's events to MAX's interstitial adapter listener.
 * attachListener registers itself and reports the load at once with the creative bundle. Shown,
 * clicked and dismissed events map to displayed, clicked and hidden, and showing goes through the
 * base showAd.
 */
package com.velvovik.adapters.applovin.wrapper

import android.os.Bundle
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationRequest
import com.velvovik.sdk.AdFormat

internal class InterstitialAdWrapper(
    private val listener: MaxInterstitialAdapterListener
) : AdapterBridge(AdFormat.INTERSTITIAL) {

    override fun onAdClicked(ad: MediationAd) {
        listener.onInterstitialAdClicked()
    }

    override fun onAdExpanded(ad: MediationAd) {
    }

    override fun onAdLoadFailed(error: MaxAdapterError) {
        listener.onInterstitialAdLoadFailed(error)
    }

    override fun onAdShown(ad: MediationAd) {
        listener.onInterstitialAdDisplayed(createCreativeBundle(ad))
    }

    override fun onAdDisplayFailed(error: MaxAdapterError, creativeAndNetworkBundle: Bundle?) {
        listener.onInterstitialAdDisplayFailed(error, creativeAndNetworkBundle)
    }

    override fun attachListener(request: MediationRequest, ad: MediationAd) {
        super.attachListener(request, ad)
        // The load is reported synchronously right after registration, whereas the banner and
        // native adapters defer their reports.
        listener.onInterstitialAdLoaded(createCreativeBundle(ad))
    }

    override fun onAdDismissed(ad: MediationAd) {
        listener.onInterstitialAdHidden()
    }
}
