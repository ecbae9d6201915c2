package com.velvovik.adapters.google

import com.velvovik.mediation.core.MediationLoader
import com.velvovik.mediation.core.MediaAdOptions
import com.velvovik.mediation.core.MediationRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

internal class InterstitialLoader : InterstitialAdLoadCallback(), MediationLoader {

    /**
     * Stays null until load() runs, and both callbacks are ignored before that.
     */
    private var listener: MediaAdOptions? = null

    override fun load(request: MediationRequest) {
        listener = request.mediaAdOptions
        InterstitialAd.load(
            request.context,
            request.unitId,
            GoogleAdUtils.buildRequest(request, request.format),
            this
        )
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        val listener = listener ?: return
        listener.onRequestFailed(GoogleAdUtils.toCASError(error))
    }

    override fun onAdLoaded(ad: InterstitialAd) {
        val listener = listener ?: return
        // The unit id comes from the stored options, not from the Google ad.
        listener.onAdLoaded(InterstitialAdWrapper(ad, listener.unitId))
    }
}
