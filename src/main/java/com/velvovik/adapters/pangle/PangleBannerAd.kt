/*
 * Wraps a loaded Pangle banner as a mediation banner ad. createView registers this object for the
 * SDK's interaction events and returns the SDK banner view, sized by the request's layout
 * parameters. Clicks and shows are forwarded to the base class listener, while dismissals are
 * ignored. destroy releases the SDK banner after the base cleanup.
 */
package com.velvovik.adapters.pangle

import android.view.View
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.velvovik.mediation.api.AdEventListener
import com.velvovik.mediation.core.BannerRequest
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBaseAd

class PangleBannerAd(
    ad: PAGBannerAd,
    placementId: String
): MediationBaseAd(24, placementId), MediationBannerAd, PAGBannerAdInteractionListener {

    private val bannerAd = ad

    override fun createView(request: BannerRequest, listener: AdEventListener): View {
        // The interaction listener is set here rather than at construction, so events are relayed
        // only once a view has been created.
        bannerAd.setAdInteractionListener(this)
        val bannerView = bannerAd.bannerView
        bannerView.layoutParams = request.getLayoutParams()
        return bannerView
    }

    override fun destroy() {
        super.destroy()
        bannerAd.destroy()
    }

    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    /**
     * Dismissal is not forwarded for banners.
     */
    override fun onAdDismissed() { }

    override fun onAdShowed() {
        listener?.onAdShown(this)
    }
}
