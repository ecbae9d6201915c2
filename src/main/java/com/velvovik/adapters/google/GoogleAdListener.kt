/*
 * Shared Google event handling for loaders that first hold a pending request and later a loaded
 * ad. setRequest must come before loading. setAd swaps the request for the ad, so a load failure
 * goes to the request while it is pending and to the ad's listener afterwards. Clicks, impressions
 * and paid events are ignored until an ad is set.
 */
package com.velvovik.adapters.google

import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.BackgroundAdLoader
import com.velvovik.mediation.core.MediationRequest
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener

internal abstract class GoogleAdListener : AdListener(), OnPaidEventListener, BackgroundAdLoader {

    private var request: MediationRequest? = null
    private var ad: MediationAd? = null

    fun getRequest(): MediationRequest? = request

    fun setAd(ad: MediationAd) {
        this.ad = ad
        this.request = null
    }

    fun setRequest(request: MediationRequest?) {
        this.request = request
    }

    final override fun onAdClicked() {
        val ad = ad ?: return
        ad.listener?.onAdClicked(ad)
    }

    final override fun onAdFailedToLoad(error: LoadAdError) {
        // The request is cleared before it is notified, so it receives at most one failure.
        request?.let {
            request = null
            it.onLoadFailed(error.toCASError())
            return
        }
        ad?.let {
            it.listener?.onAdFailed(it, error.toCASError())
        }
    }

    final override fun onAdImpression() {
        ad?.reportImpression()
    }

    final override fun onPaidEvent(value: AdValue) {
        val ad = ad ?: return
        ad.trackPaid(value)
        // The listener's impression callback comes from the paid event. onAdImpression only calls
        // reportImpression.
        ad.listener?.onAdImpression(ad)
    }
}
