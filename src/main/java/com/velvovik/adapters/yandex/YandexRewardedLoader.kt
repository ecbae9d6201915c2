/*
 * Loads Yandex rewarded ads for a fullscreen mediation request and hands the loaded ad back
 * wrapped as a YandexRewardedAd. load stores the request, registers this object on a
 * RewardedAdLoader that is kept between calls, and starts loading with a configuration from
 * YandexAdHelper. Both result callbacks clear the stored request and unregister the listener, so
 * each load reports one outcome.
 */
package com.velvovik.adapters.yandex

import com.velvovik.mediation.core.MediaAdOptions
import com.velvovik.mediation.core.BackgroundAdLoader
import com.velvovik.mediation.core.MediationRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoader

internal class YandexRewardedLoader : BackgroundAdLoader, RewardedAdLoadListener {

    private var callback: MediaAdOptions? = null
    private var loader: RewardedAdLoader? = null

    fun hasCallback(): Boolean {
        return callback != null
    }

    override fun load(request: MediationRequest) {
        // The stored request is replaced on every load and stays set until a result arrives.
        callback = request.asScreenRequest()
        // The loader is created once and reused by later load calls.
        val loader = loader ?: RewardedAdLoader(request.getContext()).apply {
            loader = this
        }
        loader.setAdLoadListener(this)
        loader.loadAd(YandexAdHelper.createConfiguration(request))
    }

    override fun onAdFailedToLoad(error: AdRequestError) {
        callback?.let { callback ->
            YandexAdHelper.notifyFailed(callback, error)
        }
        callback = null
        loader?.setAdLoadListener(null)
    }

    override fun onAdLoaded(ad: RewardedAd) {
        // A load result that arrives with no pending request is dropped.
        val callback = callback ?: return
        this.callback = null
        loader?.setAdLoadListener(null)
        // The stored request is cleared before delivery, so a second success for the same load
        // finds nothing to deliver to.
        callback.onAdLoaded(YandexRewardedAd(ad))
    }
}
