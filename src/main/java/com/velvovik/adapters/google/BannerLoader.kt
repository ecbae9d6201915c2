/*
 * Loads one Google banner for a mediation request and returns it as a BannerAd. load stores the
 * request and builds an AdManagerAdView sized from the request. It registers this loader for ad
 * and paid events and starts the load. onAdLoaded takes the view back out of the loader, wraps it
 * and reports it. Load failures reach the request through the inherited onAdFailedToLoad.
 */
package com.velvovik.adapters.google

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import ads.AdError
import com.velvovik.mediation.core.BannerRequest
import com.velvovik.mediation.core.MediationRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.BaseAdView
import com.google.android.gms.ads.admanager.AdManagerAdView

internal class BannerLoader : GoogleAdListener() {

    private var adView: BaseAdView? = null

    override fun load(request: MediationRequest) {
        val bannerRequest = request.asBannerRequest()
        setRequest(request)
        val context = request.getContext()
        val adView = AdManagerAdView(context)
        adView.visibility = View.VISIBLE
        // If the view does not report VISIBLE right after being set to it, the request fails and
        // nothing is loaded.
        if (adView.visibility != View.VISIBLE) {
            request.onLoadFailed(AdError(2, "Ad blocked by OS"))
            return
        }

        val casAdSize = bannerRequest.getBannerSize()
        // Sizes are checked in this order: adaptive but not inline, then inline, then the size id.
        // Any id other than 1 or 2 falls back to BANNER.
        val adSize = when {
            casAdSize.isAdaptive && !casAdSize.isInline -> {
                AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                    context,
                    casAdSize.width
                )
            }
            casAdSize.isInline -> {
                AdSize.getInlineAdaptiveBannerAdSize(
                    casAdSize.width,
                    casAdSize.maxHeight
                )
            }
            else -> when (bannerRequest.getSizeId()) {
                1 -> AdSize.LEADERBOARD
                2 -> AdSize.MEDIUM_RECTANGLE
                else -> AdSize.BANNER
            }
        }
        adView.setBackgroundColor(Color.TRANSPARENT)
        adView.setAdSize(adSize)
        adView.adUnitId = request.unitId
        adView.adListener = this
        adView.onPaidEventListener = this
        adView.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        this.adView = adView
        adView.loadAd(buildRequest(request, request.format))
    }

    override fun onAdLoaded() {
        val adView = adView ?: return
        val request = getRequest() as? BannerRequest ?: return
        // The field is cleared before wrapping, so a repeated onAdLoaded returns at its first
        // line.
        this.adView = null
        val ad = BannerAd(adView, request.unitId)
        setAd(ad)
        request.onAdLoaded(ad)
    }
}
