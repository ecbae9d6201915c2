/*
 * Base class that every network adapter extends. It reports versions, initializes the network, and
 * maps each request type to a loader through overloaded loadAd methods. Each optional capability
 * defaults to failing the request with code 10, so an adapter overrides only the formats and
 * bidding its network supports. The initialization state lives in config, which isInitialized
 * reads.
 */
package com.velvovik.mediation.core

import com.velvovik.internal.content.AdapterInitializer

/**
 * The adapter of one ad network: its versions, its initialization, and the loaders it gives for
 * each request type. A network that does not serve a type fails the request with code 10.
 */
abstract class SdkVersionInfo {

    /** The adapter's settings and its initialization state. */
    val config = AdapterInitializer()

    abstract fun getSDKVersion(): String

    abstract val adapterVersion: String

    /** A class of the network SDK; throws ClassNotFoundException when the SDK is absent. */
    abstract val activityClass: Class<*>

    /** Initializes the network; the adapter reports through request.onSuccess or onLoadFailed. */
    abstract fun initAds(request: AdapterInitRequest)

    /**
     * Only state 2 counts as initialized, and any other value of config.state reads as not ready.
     */
    open fun isInitialized(): Boolean = config.state == 2

    open val logTag: String get() = config.logTag

    /** Collects bidding signals; the adapter answers with request.onSuccess(signals). */
    open fun collectSignals(request: MediationRequest) {
        // Fails through the request instead of throwing, so the caller still gets an answer on the
        // usual path.
        request.onLoadFailed(ads.AdError(10, "Bidding not supported"))
    }

    open fun loadAd(request: BannerRequest): AdLoadResult? = unsupported(request)

    open fun loadAd(request: MediationInterstitialAdRequest): AdLoadResult? = unsupported(request)

    open fun loadAd(request: MediationRewardedAdRequest): AdLoadResult? = unsupported(request)

    open fun loadAd(request: MediationAppOpenAdRequest): AdLoadResult? = unsupported(request)

    open fun loadAd(request: NativeAdRequest): AdLoadResult? = unsupported(request)

    /**
     * Shared fallback for every loadAd overload. The request hears the failure first, and then the
     * null return tells the caller there is no loader.
     */
    private fun unsupported(request: MediationRequest): AdLoadResult? {
        request.onLoadFailed(ads.AdError(10, "Format not supported"))
        return null
    }
}

/** The initialization request an adapter gets: its app id and the callbacks for the result. */
interface AdapterInitRequest : AdContext, MediationExtras {
    val isSdkReady: Boolean
    val appId: String
    /** The app id, or null after failing the initialization with code 10. */
    fun validatedAppId(): String?
    fun asIterable(): Iterable<Any>
    fun onSuccess()
}
