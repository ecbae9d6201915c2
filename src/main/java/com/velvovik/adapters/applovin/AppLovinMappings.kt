/*
 * Translates between AppLovin MAX objects and the mediation layer's types. It reads per-format
 * extra key lists from a request, resolves a loaded MAX ad to a numeric network id, and converts
 * error codes in both directions. Chaining the two error mappings keeps configuration errors
 * intact: MAX code -5603 becomes AdError code 10, which then becomes an invalid-configuration
 * adapter error with that code and message.
 */
package com.velvovik.adapters.applovin

import android.util.Log
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdWaterfallInfo
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxNetworkResponseInfo
import com.applovin.mediation.adapter.MaxAdapterError
import com.velvovik.mediation.api.MediationApi
import com.velvovik.mediation.core.MediationRequest
import ads.AdError

/**
 * The key is the format label plus a suffix. A value "a;b" yields ["a", "b"], and a null string
 * yields null rather than an empty list.
 */
val MediationRequest.falseExtraKeys: List<String>?
    get() = getString(format.label + "_extra_keys_false")?.split(";")

fun MaxAd.getNetworkId(): Int {
    // The adapter class name comes from the native ad first. Only if that gives nothing is it
    // taken from the first waterfall response whose state is AD_LOADED.
    val className = AppLovinExtras.getNativeAd(this)?.let { AppLovinExtras.getAdapterClassName(it) }
        ?: waterfall?.networkResponses?.firstOrNull {
            it.adLoadState == MaxNetworkResponseInfo.AdLoadState.AD_LOADED
        }?.mediatedNetwork?.adapterClassName
    if (className == null) {
        if (MediationApi.isDebugMode()) {
            Log.w("CAS.AI_C", "(DEBUG) Not found adapter for loaded ad: $networkName")
        }
        // When no class name is found, the ad gets the same id that the "AppLovin" name maps to
        // below.
        return 5
    }
    // Short network name: the simple class name without the "MediationAdapter" suffix
    val adapterName = className.substringAfterLast('.').removeSuffix("MediationAdapter")
    if (MediationApi.isDebugMode()) {
        Log.d("CAS.AI_C", "(DEBUG) Found network: $adapterName")
    }
    // Several names share an id, so aliases resolve to one network. An unlisted name, e.g.
    // "com.x.FooMediationAdapter" trimmed to "Foo", is logged and gets 32.
    return when (adapterName) {
        "HyprMX" -> 16
        "InMobi" -> 10
        "ALYsoNetwork" -> 25
        "MDBigoAds" -> 19
        "Pangle" -> 24
        "Smaato" -> 18
        "Vungle" -> 1
        "Yandex" -> 15
        "Mintegral" -> 23
        "MyTarget" -> 12
        "Chartboost" -> 3
        "UnityAds" -> 4
        "ByteDance" -> 24
        "Madex" -> 21
        "Ogury" -> 20
        "IronSource" -> 14
        "Facebook" -> 9
        "AppLovin" -> 5
        "StartApp" -> 7
        "Inneractive" -> 11
        "BigoAds" -> 19
        "OguryPresage" -> 20
        "GoogleAdManager" -> 30
        "YsoNetwork" -> 25
        "Google" -> 0
        else -> {
            Log.w("CAS.AI_C", "Loaded custom network: $adapterName")
            32 // Custom network
        }
    }
}

fun MediationRequest.getTrueExtraKeys(): List<String>? =
    getString(format.label + "_extra_keys_true")?.split(";")

fun MaxAdWaterfallInfo.reportWaterfall(request: MediationRequest) {
}

fun MaxError.toAdError(): AdError {
    // MAX error codes
    return when (code) {
        -5603 -> AdError(10, "Ad Unit ID is invalid or disabled")
        -5602 -> AdError(1, message)
        -5213 -> AdError.NOT_READY
        -5001 -> {
            // This code becomes no-fill only when the message mentions MAX. Otherwise it is kept
            // as a generic code 0 error with the message.
            if (message.contains("MAX")) AdError.NO_FILL
            else AdError(0, message)
        }
        -1009, -1000 -> AdError.NO_CONNECTION
        -1 -> AdError(if (message.contains("Disabled ad format")) 10 else 0, message)
        204 -> AdError.NO_FILL
        -1001 -> AdError.TIMEOUT
        -24 -> AdError(1)
        -23 -> AdError(12)
        else -> AdError(0, message)
    }
}

/**
 * Only AdError codes 1, 3, 8, 9 and 10 get specific MAX errors. Code 10 and every unlisted code
 * carry the original code and message into the new error.
 */
fun AdError.toMaxAdapterError(): MaxAdapterError {
    return when (code) {
        1 -> MaxAdapterError.AD_EXPIRED
        3 -> MaxAdapterError.NO_FILL
        8 -> MaxAdapterError.TIMEOUT
        9 -> MaxAdapterError.NO_CONNECTION
        10 -> {
            MaxAdapterError(
                MaxAdapterError.INVALID_CONFIGURATION,
                code,
                message
            )
        }
        else -> MaxAdapterError(
            MaxAdapterError.INTERNAL_ERROR,
            code,
            message
        )
    }
}
