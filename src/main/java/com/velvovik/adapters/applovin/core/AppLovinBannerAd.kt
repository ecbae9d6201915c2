/*
 * Loads a banner through the AppLovin MAX ad view and hands it back to the mediation request. load
 * keeps the request, maps the request's size id to a MAX format, builds the adaptive configuration
 * and extra parameters, and starts one load with auto refresh stopped. MAX then calls back into
 * this object. onAdLoaded clears the kept request, checks that the format matches and the view
 * still exists, resizes the view to the served size and reports success. createView returns that
 * same view, so it must follow a successful load, and destroy releases the view on the main
 * thread.
 */
package com.velvovik.adapters.applovin.core

import android.graphics.Color
import android.view.View
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxAdViewConfiguration
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.velvovik.adapters.applovin.AppLovinExtras
import com.velvovik.adapters.applovin.falseExtraKeys
import com.velvovik.adapters.applovin.getTrueExtraKeys
import com.velvovik.mediation.api.AdEventListener
import com.velvovik.mediation.core.BannerRequest
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.BackgroundExecutor
import ads.AdError
import settings.CasSettingsHolder

class AppLovinBannerAd internal constructor(
    id: String
) : AppLovinBaseAd(id), MediationBannerAd, MaxAdViewAdListener {

    /**
     * Set in load and cleared by destroy; onAdLoaded takes null to mean the view was destroyed
     * before the ad arrived.
     */
    private var adView: MaxAdView? = null

    override fun load(request: MediationRequest) {
        this.request = request
        val size = request.asBannerRequest()
        // Only size ids 0, 1 and 2 are served, as banner, leaderboard and MREC; any other id fails
        // the request with code 10 before any view is created.
        val format = when (size.getSizeId()) {
            0 -> MaxAdFormat.BANNER
            1 -> MaxAdFormat.LEADER
            2 -> MaxAdFormat.MREC
            else -> {
                request.onLoadFailed(AdError(10, "Not supported ad size ${size.getBannerSize()}"))
                return
            }
        }
        val bannerSize = size.getBannerSize()
        val configuration = MaxAdViewConfiguration.builder()
            .setAdaptiveType(
                when {
                    // Inline takes precedence over adaptive, so a size that is both adaptive and
                    // inline becomes INLINE, and only adaptive non-inline sizes are anchored.
                    bannerSize.isAdaptive && !bannerSize.isInline -> MaxAdViewConfiguration.AdaptiveType.ANCHORED
                    bannerSize.isInline -> MaxAdViewConfiguration.AdaptiveType.INLINE
                    else -> MaxAdViewConfiguration.AdaptiveType.NONE
                }
            )
            .setAdaptiveWidth(bannerSize.width)
            .setInlineMaximumHeight(if (bannerSize.isInline) bannerSize.height else -1)
            .build()

        val adView = MaxAdView(unitId, format, configuration)
        adView.setListener(this)
        adView.setRevenueListener(this)
        adView.setBackgroundColor(Color.TRANSPARENT)
        adView.layoutParams = size.getLayoutParams()

        // Setting to disable retry
        adView.setExtraParameter("force_banner", "true")
        adView.setExtraParameter("disable_auto_retries", "true")
        adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true")

        adView.setExtraParameter("disable_precache", "true")
        val contentUrl = CasSettingsHolder.contentSettings.contentUrl
        if (contentUrl != null) adView.setExtraParameter("content_url", contentUrl)
        // Keys from the request's true list are set to "true" and keys from its false list to
        // "false"; the false list is applied after the true list.
        request.getTrueExtraKeys()?.forEach { key ->
            adView.setExtraParameter(key, "true")
        }
        request.falseExtraKeys?.forEach { key ->
            adView.setExtraParameter(key, "false")
        }

        // Stored before loadAd so that the load callback can find and resize the view.
        this.adView = adView
        // Auto refresh is stopped before loading, so each load call produces a single request
        // rather than a refreshing banner.
        adView.stopAutoRefresh()
        adView.loadAd()
    }

    override fun createView(request: BannerRequest, listener: AdEventListener): View {
        // Non-null only between load and destroy; calling it before a load or after destroy
        // throws.
        return adView!!
    }

    override fun destroy() {
        super.destroy()
        val view = adView
        // The view is destroyed on the main thread, but the field is cleared at once so callbacks
        // arriving in between see null.
        if (view != null) BackgroundExecutor.postOnMainThread { view.destroy() }
        adView = null
    }

    override fun onAdCollapsed(ad: MaxAd) {
        listener?.onAdCollapsed(this)
    }

    override fun onAdExpanded(ad: MaxAd) {
        listener?.onAdExpanded(this)
    }

    override fun onAdLoaded(ad: MaxAd) {
        super.onAdLoaded(ad)
        // Only the first load callback per request is handled; clearing the request makes any
        // later onAdLoaded return early.
        val request = request ?: return
        this.request = null
        // The loaded format must match the requested one
        if ((ad.format == MaxAdFormat.MREC) != (request.format == AdFormat.MEDIUM_RECTANGLE)) {
            CoreAdapterRegistry.handleLoadError(
                request, ad, AdError(
                    10, "Incorrect format (${ad.format.label})" +
                        " loaded for (${request.format.name}) ad." +
                        " Please verify if the ad unit ID ($unitId)" +
                        " is assigned to the correct ad format."
                )
            )
            destroy()
            return
        }
        val adView = adView
        if (adView == null) {
            CoreAdapterRegistry.handleLoadError(
                request, ad, AdError(
                    0, "Ad loaded after View was destroyed"
                )
            )
            destroy()
            return
        }
        // The served size is in dp and is converted to pixels, e.g. 320x50 dp at density 2 becomes
        // 640x100 px.
        val adSize = ad.size
        val params = adView.layoutParams
        params.width = AppLovinSdkUtils.dpToPx(adView.context, adSize.width)
        params.height = AppLovinSdkUtils.dpToPx(adView.context, adSize.height)
        adView.layoutParams = params

        // An inner view already attached to a parent gets the same pixel size directly; otherwise
        // the dp size is stored as extras on the found object.
        AppLovinExtras.findAdView(ad)?.let {
            val view = AppLovinExtras.getView(it)
            if (view?.parent != null) {
                view.layoutParams.apply {
                    width = params.width
                    height = params.height
                    view.layoutParams = this
                }
            } else {
                AppLovinExtras.setExtra(it, "ad_view_width", adSize.width)
                AppLovinExtras.setExtra(it, "ad_view_height", adSize.height)
            }
        }

        // Success is reported only after resizing, so the consumer receives the view at its final
        // size.
        request.asBannerRequest().onAdLoaded(this)
    }
}
