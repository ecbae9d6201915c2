/*
 * Shared base for IronSource full-screen and banner adapters. It copies the SDK's AdInfo onto the
 * mediation ad and turns SDK callbacks into calls on the pending request or on the ad listener.
 * Subclasses set request before loading, and it is cleared on the first ready or failure callback,
 * so only that outcome reaches it. Show-time callbacks go to listener. Impression data is applied
 * with the auction id stored by the last applyAdInfo.
 */
package com.velvovik.adapters.ironsource.core

import com.velvovik.adapters.ironsource.applyImpressionData
import com.velvovik.adapters.ironsource.applyAdNetwork
import com.velvovik.adapters.ironsource.fromNullableIronSourceError
import com.velvovik.adapters.ironsource.toRevenuePrecision
import com.velvovik.mediation.core.MediationBaseAd
import com.velvovik.mediation.core.BackgroundAdLoader
import com.velvovik.mediation.core.MediationRequest
import com.velvovik.mediation.api.MediationApi
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener

@Suppress("LocalVariableName")
internal abstract class IronSourceAdapterBase : MediationBaseAd(), LevelPlayRewardedVideoManualListener,
    LevelPlayInterstitialListener, LevelPlayImpressionDataListener, BackgroundAdLoader {

    var request: MediationRequest? = null
    private var auctionId: String? = null

    /**
     * A null adInfo changes nothing. Revenue is per impression, so 0.002 becomes a costPerMille of
     * 2.0. Extras are created once and only while a request is pending. The load id is the
     * request's unit label when sourceId is 14, otherwise the fixed "Lost".
     */
    private fun applyAdInfo(adInfo: AdInfo?) {
        if (adInfo != null) {
            applyAdNetwork(adInfo.adNetwork)
            revenuePrecision = toRevenuePrecision(adInfo.precision)
            unitId = adInfo.instanceId
            costPerMille = adInfo.revenue * 1000.0
            auctionId = adInfo.auctionId
            val req = request
            if (extras == null && req != null) {
                val loadId = if (sourceId == 14) req.getUnitLabel() else "Lost"
                extras = MediationApi.createExtras(sourceId, loadId, "is")
            }
        }
    }

    override fun onAdReady(adInfo: AdInfo?) {
        applyAdInfo(adInfo)
        request = null
    }

    final override fun onAdLoadFailed(error: IronSourceError?) {
        request?.onLoadFailed(fromNullableIronSourceError(error))
        request = null
    }

    final override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
        applyImpressionData(impressionData, auctionId)
    }

    final override fun onAdShowSucceeded(adInfo: AdInfo?) {
    }

    final override fun onAdShowFailed(error: IronSourceError?, adInfo: AdInfo?) {
        listener?.onAdFailedToShow(this, fromNullableIronSourceError(error))
    }

    /**
     * The ad's values are refreshed from the AdInfo given at open before the listener hears of the
     * show.
     */
    final override fun onAdOpened(adInfo: AdInfo?) {
        applyAdInfo(adInfo)
        listener?.onAdShown(this)
    }

    final override fun onAdClicked(adInfo: AdInfo?) {
        listener?.onAdClicked(this)
    }

    final override fun onAdClicked(placement: Placement?, adInfo: AdInfo?) {
        onAdClicked(adInfo)
    }

    final override fun onAdRewarded(placement: Placement?, info: AdInfo?) {
        listener?.onAdRewarded(this)
    }

    final override fun onAdClosed(adInfo: AdInfo?) {
        listener?.onAdDismissed(this)
    }

    /**
     * Here the impression listener is removed only once the ad has been shown.
     */
    override fun destroy() {
        if (wasShown()) {
            LevelPlay.removeImpressionDataListener(this)
        }
        super.destroy()
    }
}
