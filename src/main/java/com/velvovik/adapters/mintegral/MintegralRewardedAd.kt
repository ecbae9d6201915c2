/*
 * load builds a bid reward-video handler for the request's placement and this unit, registers this
 * object as its listener, and loads from the bid response. The handler is kept so that show plays
 * the same ad. Load success or failure reports once to the stored request. Show, click and close
 * events go to the ad's listener, and destroy drops both the handler and the pending request.
 */
package com.velvovik.adapters.mintegral

import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.RewardVideoListener
import com.velvovik.mediation.api.AdEventListener
import com.velvovik.mediation.core.BackgroundAdLoader
import com.velvovik.mediation.core.FullscreenAd
import com.velvovik.mediation.core.MediationBaseAd
import com.velvovik.mediation.core.MediationRequest

/**
 * The rewarded video of a won bid: loaded from the bid's token for the placement that the win
 * stored, at the bid's price.
 */
class MintegralRewardedAd(unitId: String) : MediationBaseAd(23, unitId), BackgroundAdLoader, FullscreenAd,
    RewardVideoListener {

    private var handler: MBBidRewardVideoHandler? = null
    /** Kept until the first load result. */
    private var loadRequest: MediationRequest? = null

    override fun load(request: MediationRequest) {
        loadRequest = request
        revenuePrecision = 1
        val handler = MBBidRewardVideoHandler(request.getContext(), request.getPlacement(), unitId)
        this.handler = handler
        request.applyWatermark(handler)
        handler.setRewardVideoListener(this)
        handler.loadFromBid(request.bidResponse)
    }

    override fun show(listener: AdEventListener) {
        // The listener passed to show is not used here; events reach the ad's own listener through
        // the callbacks below.
        handler?.showFromBid()
    }

    override fun onVideoLoadSuccess() {
        loadRequest?.asScreenRequest()?.onAdLoaded(this)
        loadRequest = null
    }

    override fun onVideoLoadFail(errorMsg: String?) {
        loadRequest?.onLoadFailed(toAdError(errorMsg))
        loadRequest = null
    }

    override fun onAdShow() {
        listener?.onAdShown(this)
    }

    override fun onVideoAdClicked() {
        listener?.onAdClicked(this)
    }

    override fun onAdClose(completed: Boolean) {
        // A reward is reported only for a completed video, and always before the dismissal;
        // closing early gives only onAdDismissed.
        if (completed) listener?.onAdRewarded(this)
        listener?.onAdDismissed(this)
    }

    override fun destroy() {
        super.destroy()
        handler = null
        loadRequest = null
    }
}
