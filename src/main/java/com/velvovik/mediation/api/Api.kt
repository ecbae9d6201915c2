/*
 * Declares the contracts between the SDK and network adapters. AdEventListener carries a shown
 * ad's events back to its unit, and AdLoadCallback hears how a request's load ends. InitCallback
 * hears an adapter's start-up, and Bidder receives bid signals and errors. Several default methods
 * forward to one another, so a listener that overrides only onAdFailed and onAdImpression still
 * receives failed shows and rendered loads.
 */
package com.velvovik.mediation.api

import android.app.Activity
import ads.AdError
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.LogTagged
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationInfo
import com.velvovik.mediation.core.MediationRequest
import com.velvovik.mediation.core.MediationBid

/**
 * Events of a shown ad, sent by the ad to its unit.
 */
interface AdEventListener : LogTagged {
    /** The ad's content is on screen (the exchange bridges' rendered view): shown, with its impression. */
    fun onAdLoaded(ad: MediationAd) = onAdImpression(ad)
    fun onAdFailed(ad: MediationAd, error: AdError)
    /**
     * With no override, a failure to show is handled exactly like any other failure of the ad.
     */
    fun onAdFailedToShow(ad: MediationAd, error: AdError) = onAdFailed(ad, error)
    fun onAdClicked(ad: MediationAd)
    fun onAdShown(ad: MediationAd)
    fun onAdImpression(ad: MediationAd) {}
    /** A rewarded ad earned its reward. */
    fun onAdRewarded(ad: MediationAd)
    fun onAdDismissed(ad: MediationAd) {}
    fun onAdExpired(ad: MediationAd)
    fun onAdExpanded(ad: MediationAd) {}
    fun onAdCollapsed(ad: MediationAd) {}
    fun getContextService(): ContextService
    /**
     * Nullable, so an ad that needs an activity must handle the case where none is available.
     */
    fun getActivityForAd(ad: MediationAd): Activity?
}

/**
 * Hears a request's load: the loader it started (onLoadStarted), the ad, or the failure.
 */
interface AdLoadCallback : LogTagged {
    /**
     * Optional hook with an empty default. content is nullable, like the result of
     * SdkVersionInfo.loadAd, which is null after an unsupported format fails.
     */
    fun onLoadStarted(request: MediationRequest, content: AdLoadResult?) {}
    fun onAdLoaded(request: MediationRequest, ad: MediationAd)
    fun onAdFailedToLoad(request: MediationRequest, error: AdError)
    /** A bidder's unit received its bid. */
    fun onBidLoaded(request: MediationRequest, info: MediationInfo?) {}
    /** A bid won its auction and its content load starts. */
    fun onBidWon(request: MediationRequest, bid: MediationBid) {}
}

/** Hears an adapter's initialization. */
interface InitCallback {
    fun onInitialized()
    fun onInitializationFailed(error: AdError)
}

/** A bidder: the signals for its bid request, and the auction's result. */
interface Bidder {
    fun onSignalsReceived(signalData: String)
    fun onBidError(error: AdError)
}

/** Extras of a request that the auction reads. */
interface ExtrasInfo
