/*
 * Loads an app open ad through AppOpenAd.load, with this object as the load callback. It keeps the
 * screen request, so success wraps the ad in GoogleAppOpenAd and failure reports the mapped error.
 */
package com.velvovik.adapters.google

import com.velvovik.mediation.core.MediaAdOptions
import com.velvovik.mediation.core.BackgroundAdLoader
import com.velvovik.mediation.core.MediationRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

internal class GoogleAppOpenLoader : AppOpenAd.AppOpenAdLoadCallback(), BackgroundAdLoader {

    private var callback: MediaAdOptions? = null

    override fun load(request: MediationRequest) {
        callback = request.asScreenRequest()

        AppOpenAd.load(
            request.getContext(),
            request.unitId,
            buildRequest(request, request.format),
            this
        )
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        callback?.onLoadFailed(error.toCASError())
    }

    override fun onAdLoaded(ad: AppOpenAd) {
        // With no stored request, the loaded ad is dropped.
        val callback = callback ?: return
        callback.onAdLoaded(GoogleAppOpenAd(ad, callback.unitId))
    }
}
