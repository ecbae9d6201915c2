/*
 * Loads Yandex native ads for a mediation request and turns the result into a rendered
 * YandexNativeAd. load stores the request as a native request and builds the Yandex configuration
 * from the unit, bid data and shared user data. It then starts the load on a NativeAdLoader that
 * is kept between calls. The two load callbacks each unregister the loader listener and clear the
 * stored request, so one load produces at most one outcome.
 */
package com.velvovik.adapters.yandex

import settings.CasSettingsHolder
import com.velvovik.mediation.core.BackgroundAdLoader
import com.velvovik.mediation.core.MediationRequest
import com.velvovik.mediation.core.NativeAdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.nativeads.NativeAd
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener
import com.yandex.mobile.ads.nativeads.NativeAdLoader
import com.yandex.mobile.ads.nativeads.NativeAdRequestConfiguration

internal class YandexNativeLoader : BackgroundAdLoader, NativeAdLoadListener {

    /**
     * Holds the pending request from load until the first success or failure, and hasCallback
     * reports whether a load is still pending.
     */
    private var callback: NativeAdRequest? = null
    private var loader: NativeAdLoader? = null

    fun hasCallback(): Boolean {
        return callback != null
    }

    override fun load(request: MediationRequest) {
        callback = request.asNativeRequest()

        val config = NativeAdRequestConfiguration.Builder(request.unitId)
            .setShouldLoadImagesAutomatically(true)
            .setParameters(YandexAdHelper.createParameters(request))
        // Bidding data is set only when the request carries a bid response.
        request.bidResponse?.let(config::setBiddingData)

        // Set user information
        CasSettingsHolder.userData.run {
            // An age of 0 or below is left out.
            if (age > 0) {
                config.setAge(age.toString())
            }
            // Gender codes: 1 - male, 2 - female
            if (gender == 1) {
                config.setGender("male")
            } else if (gender == 2) {
                config.setGender("female")
            }
            location?.let(config::setLocation)
            contextTags?.let { tags ->
                if (tags.isNotEmpty()) {
                    config.setContextTags(tags.toList())
                }
            }
        }

        // The loader is created on the first call and reused by later load calls.
        val loader = loader ?: NativeAdLoader(request.getContext()).apply {
            loader = this
        }
        // The listener is registered again on every load because both result callbacks clear it.
        loader.setNativeAdLoadListener(this)
        loader.loadAd(config.build())
    }

    override fun onAdFailedToLoad(error: AdRequestError) {
        loader?.setNativeAdLoadListener(null)
        callback?.let { callback ->
            YandexAdHelper.notifyFailed(callback, error)
        }
        callback = null
    }

    override fun onAdLoaded(ad: NativeAd) {
        // A success that arrives with no pending request is ignored. The field is cleared before
        // rendering, so this ad cannot be delivered twice.
        val callback = callback ?: return
        this.callback = null
        loader?.setNativeAdLoadListener(null)
        // The ad is rendered with the context of the stored request, not the loader's context.
        callback.render(YandexNativeAd(ad, callback.getContext()))
    }
}
