/*
 * Base for a banner of a single network instance. load stores the request as a banner request and
 * calls requestAd. The subclass then reports through onAdLoaded or onAdFailed, which forward to
 * that request, and createView hands out the view from getAdView. The pending flag covers an
 * impression waiting for the network's confirmation, ended by completeImpression; destroy runs
 * disposeAd.
 */
package com.velvovik.mediation

import android.app.Activity
import android.content.ActivityNotFoundException
import android.util.Log
import android.view.View
import android.view.ViewGroup
import ads.AdError
import ads.AdSize
import com.velvovik.mediation.api.AdEventListener
import com.velvovik.mediation.core.BackgroundAdLoader
import com.velvovik.mediation.core.BannerRequest
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBaseAd
import com.velvovik.mediation.core.MediationRequest

/**
 * A banner of one network instance: requested once for its request, shown, and disposed after its
 * impression, which the network confirms (pending until then).
 */
abstract class MediationSourceAd(unitId: String) : MediationBaseAd(33, unitId), MediationBannerAd,
    BackgroundAdLoader, MediationAdInstance {

    private var pending = false
    private var singleUse = false
    private var request: BannerRequest? = null

    /**
     * Falls back to the unit id until load has stored a request.
     */
    val logTag: String get() = request?.logTag ?: unitId

    /** While pending, the ad waits for the network to confirm its impression. */
    fun setPending(value: Boolean) {
        pending = value
    }

    fun isPending(): Boolean = pending

    fun setSingleUse(value: Boolean) {
        singleUse = value
    }

    /** 0 banner, 1 leaderboard, 2 medium rectangle, 3 other, of the request. */
    val sizeType: Int get() = request?.getSizeId() ?: 0

    val adSize: AdSize get() = request?.getBannerSize() ?: AdSize.BANNER

    open fun getAdView(): View? = null

    /** Asks the network for the instance's ad; it answers with onAdLoaded or onAdFailed. */
    open fun requestAd() {}

    open fun disposeAd() {}

    /** The network confirmed the impression. */
    open fun onImpressionDone() {}

    override fun load(request: MediationRequest) {
        // The request must be stored before requestAd, since the load results and the size,
        // activity and layout helpers all read it.
        this.request = request.asBannerRequest()
        requestAd()
    }

    fun onAdLoaded() {
        // Before load has stored a request, the result is dropped.
        request?.onAdLoaded(this)
    }

    fun onAdFailed(error: AdError) {
        request?.onLoadFailed(error)
    }

    /**
     * Throws ActivityNotFoundException when no request is stored; otherwise the request's
     * getActivityOrFail decides.
     */
    fun findActivity(): Activity = request?.getActivityOrFail() ?: throw ActivityNotFoundException()

    fun createLayoutParams(): ViewGroup.LayoutParams =
        request?.getLayoutParams() ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    fun notifyState(message: String, state: Int, code: Int) {
        Log.println(Log.DEBUG, "CAS.AI", "$logTag: $message [$state; $code]")
    }

    override fun createView(request: BannerRequest, listener: AdEventListener): View =
        getAdView() ?: throw IllegalStateException("Ad view not loaded")

    /** Ends the pending impression and reports it. */
    fun completeImpression() {
        // pending is cleared before the hooks run, so isPending is already false inside
        // onImpressionDone and the listener.
        pending = false
        onImpressionDone()
        listener?.onAdImpression(this)
    }

    override fun destroy() {
        disposeAd()
    }
}
