/*
 * Forwards a mediation banner's events to MAX's ad-view adapter listener. After a load,
 * attachListener registers itself on the ad and posts view creation to the main thread. There the
 * banner view is sized in dp and passed to onAdViewAdLoaded with its width, height and creative
 * id. A failure while building the view becomes an internal load error and destroys the ad.
 */
package com.velvovik.adapters.applovin.wrapper

import android.os.Bundle
import android.util.Log
import android.view.View
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.sdk.AppLovinSdkUtils
import com.velvovik.mediation.core.BannerRequest
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.BackgroundExecutor
import ads.AdSourceNames

internal class BannerAdWrapper(
    private val listener: MaxAdViewAdapterListener,
    format: AdFormat
) : AdapterBridge(format) {

    override fun onAdClicked(ad: MediationAd) {
        listener.onAdViewAdClicked()
    }

    override fun onAdLoadFailed(error: MaxAdapterError) {
        listener.onAdViewAdLoadFailed(error)
    }

    override fun onAdShown(ad: MediationAd) {
        listener.onAdViewAdDisplayed()
    }

    override fun onAdDisplayFailed(error: MaxAdapterError, creativeAndNetworkBundle: Bundle?) {
        listener.onAdViewAdDisplayFailed(error, creativeAndNetworkBundle)
    }

    private fun createAdView(ad: MediationAd?, request: BannerRequest) {
        try {
            ad!!.listener = this

            // A non-banner ad or a null view throws here and is handled by the catch below.
            val view = (ad as MediationBannerAd).createView(request, this)!!
            val viewParams = view.layoutParams
            val width: Int
            val height: Int
            // Positive layout params are converted from pixels to dp, e.g. 640x100 px at density 2
            // gives 320x50 dp; a non-positive value such as MATCH_PARENT falls back to the
            // requested banner size.
            if (viewParams != null && viewParams.width > 0 && viewParams.height > 0) {
                width = AppLovinSdkUtils.pxToDp(view.context, viewParams.width)
                height = AppLovinSdkUtils.pxToDp(view.context, viewParams.height)
            } else {
                val banner = request.getBannerSize()
                width = banner.width
                height = banner.height
            }
            // The view is forced visible before it is handed to MAX.
            if (view.visibility != View.VISIBLE) {
                view.visibility = View.VISIBLE
            }
            val extraInfo = Bundle(3)
            extraInfo.putInt("ad_width", width)
            extraInfo.putInt("ad_height", height)
            ad.creativeId?.let {
                extraInfo.putString("creative_id", it)
            }

            listener.onAdViewAdLoaded(view, extraInfo)
            return
        } catch (e: Throwable) {
            val stackTrace = ": ${Log.getStackTraceString(e)}"
            val sourceName = if (ad == null) {
                "null"
            } else if (ad.sourceId == 32) {
                ad.sourceName
            } else {
                AdSourceNames.getName((ad.sourceId))
            }
            Log.println(
                Log.ERROR, "CAS.AI", "$logTag > $sourceName: Create ad view failed$stackTrace"
            )
            // The failure is reported as INTERNAL_ERROR before the ad is destroyed.
            onAdLoadFailed(MaxAdapterError.INTERNAL_ERROR)
            ad!!.destroy()
        }
    }

    override fun attachListener(request: MediationRequest, ad: MediationAd) {
        val view = request.asBannerRequest()
        // The listener is registered before view creation is posted, so events raised during
        // creation reach this wrapper.
        super.attachListener(request, ad)
        BackgroundExecutor.postOnMainThread { createAdView(ad, view) }
    }
}
