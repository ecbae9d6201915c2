/*
 * Wraps a Google banner view that has already loaded as a mediation banner ad. The constructor
 * copies the unit id, a source id and the view's response id. createView returns that same view
 * for any request. destroy runs the base cleanup and then destroys the view on the main thread.
 */
package com.velvovik.adapters.google

import android.view.View
import com.velvovik.mediation.api.AdEventListener
import com.velvovik.mediation.core.BannerRequest
import com.velvovik.mediation.core.MediationBaseAd
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.sdk.base.BackgroundExecutor
import com.google.android.gms.ads.BaseAdView

internal class BannerAd(view: BaseAdView, unitId: String) : MediationBaseAd(), MediationBannerAd {

    private val adView: BaseAdView = view

    init {
        this.unitId = unitId

        sourceId = if (isAdManagerUnit()) 30 else 0

        // responseInfo may be null, and then creativeId stays null.
        creativeId = adView.responseInfo?.responseId
    }

    override fun createView(
        request: BannerRequest,
        listener: AdEventListener
    ): View {
        return adView
    }

    override fun destroy() {
        super.destroy()
        // The Google view is destroyed on the main thread, after the base cleanup has run.
        BackgroundExecutor.runOnMainThread { adView.destroy() }
    }
}
