package com.velvovik.adapters.google

import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationLoader
import com.velvovik.mediation.core.MediationRequest
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener

internal abstract class GoogleAdListener : AdListener(), OnPaidEventListener, MediationLoader {

    private var request: MediationRequest? = null
    private var ad: MediationAd? = null

    fun getRequest(): MediationRequest? = request

    /**
     * Clearing the request routes any later load failure to the ad's listener instead of the
     * request.
     */
    fun setAd(ad: MediationAd) {
        this.ad = ad
        this.request = null
    }

    fun setRequest(request: MediationRequest?) {
        this.request = request
    }

    /**
     * Clicks, impressions and paid events are ignored until setAd has run.
     */
    final override fun onAdClicked() {
        val ad = ad ?: return
        ad.listener?.onAdClicked(ad)
    }

    final override fun onAdFailedToLoad(error: LoadAdError) {
        request?.let {
            // Cleared before the callback, so a request is failed at most once.
            request = null
            it.onRequestFailed(GoogleAdUtils.toCASError(error))
            return
        }
        ad?.let {
            it.listener?.onAdFailed(it, GoogleAdUtils.toCASError(error))
        }
    }

    final override fun onAdImpression() {
        ad?.let { GoogleAdUtils.reportImpression(it) }
    }

    final override fun onPaidEvent(value: AdValue) {
        val ad = ad ?: return
        GoogleAdUtils.recordPaidEvent(ad, value)
        ad.listener?.onAdPaid(ad)
    }
}
