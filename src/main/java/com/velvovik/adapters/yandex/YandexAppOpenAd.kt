/*
 * Wraps a loaded Yandex app-open ad as a fullscreen mediation ad and passes the Yandex SDK's
 * show-time events on to the mediation layer. show gets an activity from the given listener,
 * registers this object as the SDK event listener, and then shows the ad. Clicks, dismissals, show
 * failures and shows go to the inherited listener property, and impressions go through
 * YandexAdHelper.
 */
package com.velvovik.adapters.yandex

import com.velvovik.mediation.api.AdEventListener
import com.velvovik.mediation.core.FullscreenAd
import com.velvovik.mediation.core.MediationBaseAd
import com.yandex.mobile.ads.appopenad.AppOpenAd
import com.yandex.mobile.ads.appopenad.AppOpenAdEventListener
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.ImpressionData

internal class YandexAppOpenAd(
    private val ad: AppOpenAd
) : MediationBaseAd(), FullscreenAd, AppOpenAdEventListener {

    override fun show(listener: AdEventListener) {
        // If the listener supplies no activity, the method returns without showing the ad and
        // reports no event.
        val activity = listener.getActivityForAd(this) ?: return
        ad.setAdEventListener(this)
        ad.show(activity)
    }

    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    override fun onAdDismissed() {
        listener?.onAdDismissed(this)
    }

    override fun onAdFailedToShow(adError: AdError) {
        // The Yandex error becomes an ads.AdError with code 0, and only its description is kept.
        listener?.onAdFailedToShow(this, ads.AdError(0, adError.description))
    }

    override fun onAdImpression(impressionData: ImpressionData?) {
        // The impression data can be null and is passed on unchanged.
        YandexAdHelper.notifyImpression(this, impressionData)
    }

    override fun onAdShown() {
        listener?.onAdShown(this)
    }
}
