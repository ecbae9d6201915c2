/*
 * Defines the request side of mediation. AdContext describes where a load runs, MediationRequest
 * is one load from one network, and format subinterfaces add size, fullscreen and native options,
 * each with its own onAdLoaded. An adapter receives a typed request and answers through
 * onAdLoaded, onSuccess or onLoadFailed. It may also hand back a loader as its AdLoadResult.
 * Bidding adds BidRequest, which brings a bid back through loadFromBid, and BidContentRequest,
 * which loads a won bid's content.
 */
package com.velvovik.mediation.core

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import ads.AdError
import ads.AdSize
import ads.AdPaidValue
import com.velvovik.mediation.AdSettings
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.LogTagged
import com.velvovik.mediation.MediationSettings
import com.velvovik.mediation.MediationNativeAd
import com.velvovik.mediation.PrivacyService
import com.velvovik.mediation.api.AdLoadCallback
import com.velvovik.sdk.AdFormat

/**
 * Where a request runs: the app's context and activity, the CAS id, the privacy state.
 */
interface AdContext : LogTagged {
    var casId: String
    var loadStartTime: Long
    fun getActivity(): Activity?
    /** The activity, or null after failing the load with code 13. */
    fun getActivityOrFail(): Activity?
    fun getSettings(): AdSettings
    fun getContext(): Context
    fun getContextService(): ContextService
    fun getPrivacy(): PrivacyService
    fun isForeground(): Boolean
    /**
     * The single failure path. SdkVersionInfo fails unsupported formats and bidding through it
     * with code 10.
     */
    fun onLoadFailed(error: AdError)
}

/**
 * One load of an ad from one network. The network answers through onSuccess (signals), the
 * typed requests' onAdLoaded, or onLoadFailed.
 */
interface MediationRequest : AdContext, MediationExtras {
    val format: AdFormat
    var unitId: String
    /**
     * The request's price. MediationBaseAd's revenuePrecision note says an ad without its own
     * price takes this value.
     */
    var costPerMille: Double
    /**
     * Set by MediationApi.createBidContentRequest from the winning bid.
     */
    var bidResponse: String?

    fun setSourceId(id: Int)
    fun attachCallback(callback: AdLoadCallback)
    fun continueLoad()
    fun resumeLoad()
    fun onError(error: AdError)
    /**
     * Carries bidding signals back. SdkVersionInfo.collectSignals expects adapters to answer here.
     */
    fun onSuccess(signalsData: String)
    /**
     * Typed views of this same request, used to reach a format's own onAdLoaded and options.
     */
    fun asBannerRequest(): BannerRequest
    fun asScreenRequest(): MediaAdOptions
    fun asNativeRequest(): NativeAdRequest
    /** Takes the state of another request of the same unit (sizes, options, enabled). */
    fun bindContentCallback(request: MediationRequest) = bindState(request)
    /**
     * Empty by default, so bindContentCallback does nothing unless an implementation overrides
     * bindState.
     */
    fun bindState(request: MediationRequest) {}
}

/** A banner request: the size, and the layout params of the view. */
interface BannerRequest : MediationRequest {
    fun getBannerSize(): AdSize
    fun setBannerSize(value: AdSize)
    /** 0 banner, 1 leaderboard, 2 medium rectangle, 3 adaptive or inline. */
    fun getSizeId(): Int
    fun getLayoutParams(): ViewGroup.LayoutParams
    fun getDefaultLayoutParams(): ViewGroup.LayoutParams
    fun onAdLoaded(ad: MediationBannerAd)
}

/** A fullscreen request. */
interface MediaAdOptions : MediationRequest {
    /** Seconds the ad may take to load ("timeout" setting, 30 by default). */
    val timeout: Int get() = getInt("timeout", 30)
    fun isMuted(): Boolean
    fun onAdLoaded(ad: FullscreenAd)
}

/**
 * Marker types that let SdkVersionInfo.loadAd overload on the fullscreen kind. They add nothing to
 * MediaAdOptions.
 */
interface MediationInterstitialAdRequest : MediaAdOptions
interface MediationRewardedAdRequest : MediaAdOptions
interface MediationAppOpenAdRequest : MediaAdOptions

/** A native request: the ad choices corner and sound. */
interface NativeAdRequest : MediationRequest {
    /** 0 top left, 1 top right, 2 bottom right, 3 bottom left. */
    fun getChoicesPosition(): Int
    fun setChoicesPosition(position: Int)
    fun isMuted(): Boolean
    fun setMuted(mute: Boolean)
    fun render(ad: MediationNativeAd)
}

/** A fullscreen request of any kind, with the progress of its load. */
interface FullscreenAdRequest : MediationInterstitialAdRequest, MediationRewardedAdRequest, MediationAppOpenAdRequest {
    /**
     * Both hooks default to no-ops, so implementers override only the ones they need.
     */
    fun onProgress(progress: Int) {}
    fun onValue(value: AdPaidValue) {}
}

/** A request that can be switched off. */
interface SwitchableRequest {
    /**
     * The defaults keep a request enabled and ignore setEnabled. Switching a request off therefore
     * needs an implementation that stores the flag.
     */
    fun setEnabled(enabled: Boolean) {}
    fun isEnabled(): Boolean = true
}

/** A loader that takes the request on the main thread. */
interface MainThreadAdLoader {
    /**
     * Unlike BackgroundAdLoader, this is not an AdLoadResult. The default body ignores the
     * request.
     */
    fun loadOnMainThread(request: MediationRequest) {}
}

/** A loader that takes the request on the background thread. */
interface BackgroundAdLoader : AdLoadResult {
    /**
     * Because this loader is itself an AdLoadResult, an adapter can return it directly from
     * loadAd.
     */
    fun load(request: MediationRequest)
}

/** What an adapter hands back for a load: a loader or the ad itself. */
interface AdLoadResult

/** The request that loads a won bid's content; complete with continueLoad, fail with onLoadFailed. */
interface BidContentRequest : MediationRequest

/** Runs the mediation of a request (the controller of its format). */
interface MediationHandler {
    /**
     * The default ignores the request.
     */
    fun onRequest(request: MediationRequest) {}
}

/** A request made to collect a bid: the bid (loadFromBid) or the ad comes back through it. */
interface BidRequest : BannerRequest, MediationInterstitialAdRequest, MediationRewardedAdRequest,
    MediationAppOpenAdRequest {
    /**
     * Receives the bid collected for this request.
     */
    fun loadFromBid(bid: MediationBid)
}

/** An adapter that fetches a bid itself. */
interface RtbAdapter {
    /** The bid for the request, or null after failing it. */
    fun fetchAdBid(request: BidRequest): MediationBid?
}
