/*
 * The ad object is its own AppLovin load, display and click listener, so the SDK calls it back
 * directly. load records the request and starts a token load. adReceived or failedToReceiveAd
 * reports once to that request and then clears it, so a later callback finds null and reports
 * nothing. Display, hide and click events go to whatever listener the base class holds.
 */
package com.velvovik.adapters.applovin

import ads.AdError
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.velvovik.adapters.applovin.core.CoreAdapterRegistry
import com.velvovik.mediation.core.BackgroundAdLoader
import com.velvovik.mediation.core.FullscreenAd
import com.velvovik.mediation.core.MediationBaseAd
import com.velvovik.mediation.core.MediationRequest

/**
 * A full-screen ad of an AppLovin zone (source 5), loaded from the request's bid token through the
 * shared SDK. The load result goes to the pending request; display events go to the listener.
 */
abstract class AppLovinAdapterBase(zone: String) : MediationBaseAd(5, zone), FullscreenAd,
    BackgroundAdLoader, AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdClickListener {

    /** Set while a load is pending. */
    var request: MediationRequest? = null
    var appLovinAd: AppLovinAd? = null

    override fun load(request: MediationRequest) {
        this.request = request
        // When the registry has no SDK, the method returns with the request still recorded and
        // makes no callback.
        val sdk = CoreAdapterRegistry.getSdk(request) ?: return
        sdk.adService.loadNextAdForAdToken(request.bidResponse, this)
    }

    override fun adReceived(ad: AppLovinAd?) {
        appLovinAd = ad
        request?.asScreenRequest()?.onAdLoaded(this)
        request = null
    }

    override fun failedToReceiveAd(errorCode: Int) {
        // 204 is AppLovin's no fill; other codes keep the code in the message.
        request?.onLoadFailed(if (errorCode == 204) AdError.NO_FILL else AdError(0, "AppLovin error $errorCode"))
        request = null
    }

    override fun adDisplayed(ad: AppLovinAd?) {
        listener?.onAdShown(this)
    }

    override fun adHidden(ad: AppLovinAd?) {
        listener?.onAdDismissed(this)
    }

    override fun adClicked(ad: AppLovinAd?) {
        listener?.onAdClicked(this)
    }

    override fun destroy() {
        super.destroy()
        // Clearing both means any load callback that arrives after destroy reports nothing.
        appLovinAd = null
        request = null
    }
}
