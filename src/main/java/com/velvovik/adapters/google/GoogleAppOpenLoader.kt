package com.velvovik.adapters.google

import com.velvovik.mediation.core.MediaAdOptions
import com.velvovik.mediation.core.MediationLoader
import com.velvovik.mediation.core.MediationRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

internal class GoogleAppOpenLoader : AppOpenAd.AppOpenAdLoadCallback(), MediationLoader {

    /**
     * Holds the options from load(). A callback that arrives before load() has nothing to report
     * to.
     */
    private var callback: MediaAdOptions? = null

    override fun load(request: MediationRequest) {
        callback = request.options

        AppOpenAd.load(
            request.context,
            request.unitId,
            buildRequest(request, request.format),
            this
        )
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        callback?.onLoadFailed(error.toCASError())
    }

    override fun onAdLoaded(ad: AppOpenAd) {
        // If load() was never called, the loaded ad is dropped without being reported.
        val callback = callback ?: return
        callback.onLoaded(GoogleAppOpenAd(ad, callback.unitId))
    }
}
