package com.velvovik.mediation.api

import android.app.Activity
import ads.AdError
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.LogTagged
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationInfo
import com.velvovik.mediation.core.MediationRequest

/**
 * Events of a shown ad, sent by the ad to its unit.
 */
interface AdListener2 {
    fun onAdLoaded(ad: MediationAd) {}
    fun onAdFailed(ad: MediationAd, error: AdError)
    fun onAdFailedToShow(ad: MediationAd, error: AdError) = onAdFailed(ad, error)
    fun onAdClicked(ad: MediationAd)
    fun onAdShown(ad: MediationAd)
    fun onAdImpression(ad: MediationAd)
    /** A rewarded ad earned its reward. */
    fun onAdHidden(ad: MediationAd)
    fun onAdDismissed(ad: MediationAd)
    fun onAdExpired(ad: MediationAd)
    fun getContextService(): ContextService
    fun getActivityForAd(ad: MediationAd): Activity?
}

/**
 * Hears a request's load: the loader it started, the ad, or the failure.
 */
interface AdLoadCallback : LogTagged {
    fun onLoadStarted(request: MediationRequest, content: AdLoadResult?) {}
    fun onAdLoaded(request: MediationRequest, ad: MediationAd)
    fun onAdFailedToLoad(request: MediationRequest, error: AdError)
}

/** Hears an adapter's initialization. */
interface LoadCallback {
    fun onInitialized()
    fun onInitializationFailed(error: AdError)
}

/** A bidder: the signals for its bid request, and the auction's result. */
interface Bidder {
    fun onSignalsCollected(signals: String) = onSignalsReceived(signals)
    fun onSignalsFailed(error: AdError) = onBidError(error)
    fun onSignalsReceived(signalData: String)
    fun onBidError(error: AdError)
}

/** Extras of a request that the auction reads. */
interface ExtrasInfo

/**
 * A unit of a waterfall or auction: hears its request's load.
 */
interface MediationLoader : AdLoadCallback {
    fun onAdLoadFailed(request: MediationRequest, error: AdError)
    fun onBidLoaded(request: MediationRequest, info: MediationInfo?)
    override fun onAdFailedToLoad(request: MediationRequest, error: AdError) = onAdLoadFailed(request, error)
}

/** A loader of ads: hears the requests it made. */
interface MediationRequestListener {
    fun onRequestLoaded(request: MediationRequest, ad: MediationAd)
    fun onAdBound(request: MediationRequest, adInstance: com.velvovik.mediation.core.MediationAdInstance?)
    fun onRequestFailed(request: MediationRequest, error: AdError)
    fun getLogTag(): String
}
