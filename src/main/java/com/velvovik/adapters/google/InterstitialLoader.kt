/*
 * Loads a Google interstitial for a mediation request. It reports the result to the request's
 * screen form and wraps a successful load in an InterstitialAdWrapper.
 */
package com.velvovik.adapters.google

import com.velvovik.mediation.core.BackgroundAdLoader
import com.velvovik.mediation.core.MediaAdOptions
import com.velvovik.mediation.core.MediationRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

internal class InterstitialLoader : InterstitialAdLoadCallback(), BackgroundAdLoader {

    private var listener: MediaAdOptions? = null

    override fun load(request: MediationRequest) {
        // The request is stored before InterstitialAd.load so that both callbacks can reach it.
        // While it is null, both callbacks return without effect.
        listener = request.asScreenRequest()
        InterstitialAd.load(
            request.getContext(),
            request.unitId,
            buildRequest(request, request.format),
            this
        )
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        val listener = listener ?: return
        listener.onLoadFailed(error.toCASError())
    }

    override fun onAdLoaded(ad: InterstitialAd) {
        val listener = listener ?: return
        listener.onAdLoaded(InterstitialAdWrapper(ad, listener.unitId))
    }
}
