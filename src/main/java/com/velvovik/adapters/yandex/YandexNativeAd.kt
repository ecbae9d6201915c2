/*
 * Wraps a Yandex native ad for the mediation layer. The constructor copies the title, body and
 * call to action into the inherited fields and registers this object as the ad's event listener.
 * Once onRenderedInView has bound the ad to the rendered view, clicks and impressions come back
 * through this same object.
 */
package com.velvovik.adapters.yandex

import android.content.Context
import android.view.ViewGroup
import com.velvovik.mediation.MediationNativeAd
import com.velvovik.mediation.api.AdEventListener
import com.velvovik.sdk.nativead.NativeAdViewBase
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.nativeads.NativeAd
import com.yandex.mobile.ads.nativeads.NativeAdEventListener

/**
 * A Yandex native ad (source 15): its texts, and its impression once bound to the rendered view.
 */
internal class YandexNativeAd(
    private val ad: NativeAd,
    context: Context
) : MediationNativeAd(15), NativeAdEventListener {

    init {
        val assets = ad.adAssets
        headline = assets.title
        body = assets.body
        callToAction = assets.callToAction
        ad.setNativeAdEventListener(this)
    }

    override fun onRenderedInView(view: ViewGroup, container: ViewGroup, adView: NativeAdViewBase, listener: AdEventListener) {
        ad.bindNativeAd(view)
    }

    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    /**
     * The impression data may be null and is passed on unchanged.
     */
    override fun onImpression(impressionData: ImpressionData?) {
        YandexAdHelper.notifyImpression(this, impressionData)
    }
}
