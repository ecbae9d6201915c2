/*
 * Shared helpers for the Google Mobile Ads adapters. buildRequest turns a mediation request into
 * an AdRequest, and toCASError maps load errors. trackPaid records revenue on a mediation ad and
 * sets the revenuePrecision that reportImpression reads to report at once or later.
 */
package com.velvovik.adapters.google

import settings.CasSettingsHolder
import ads.AdError
import android.os.Bundle
import com.velvovik.mediation.core.BannerRequest
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.BackgroundExecutor
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import java.lang.ref.WeakReference

/**
 * Any '/' in the unit id counts. Callers use this to set sourceId and, on dismissal, to report
 * loaded again.
 */
fun MediationAd.isAdManagerUnit() = unitId.contains('/')

fun buildRequest(
    request: MediationRequest,
    format: AdFormat,
    forceQuery: Boolean = false
): AdRequest {
    val builder = AdRequest.Builder()
    val networkExtras = Bundle(6)
    var adString: String? = null
    if (request is MediationRequest) {
        adString = request.bidResponse
    }

    // Query type, adaptive banner size and ad string are added only when forceQuery is set, as for
    // query info generation, or a bid response exists.
    if (forceQuery || adString != null) {
        request.getString("query_info_type")?.let { type ->
            networkExtras.putString("query_info_type", type)
        }
        if (format.isBannerType && request is BannerRequest) {
            val size = request.getBannerSize()
            // Adaptive takes precedence over inline, and a fixed banner adds neither pair of keys.
            if (size.isAdaptive) {
                networkExtras.putInt("adaptive_banner_w", size.width)
                networkExtras.putInt("adaptive_banner_h", size.height)
            } else if (size.isInline) {
                networkExtras.putInt("inlined_adaptive_banner_w", size.width)
                networkExtras.putInt("inlined_adaptive_banner_h", size.height)
            }
        }

        // An empty bid response still enables the extras above but sets no ad string.
        if (adString != null && adString.isNotEmpty()) {
            builder.setAdString(adString)
        }
    }
    request.getString("gad_request_agent")?.let { agent ->
        builder.setRequestAgent(agent)
    }
    request.getString("placement_req_id")?.let { id ->
        networkExtras.putString("placement_req_id", id)
    }
    // Only an explicit false consent adds npa; a null consent leaves it out.
    if (request.getPrivacy().getConsent(0) == false) {
        networkExtras.putString("npa", "1")
    }
    // Only a US privacy string that opts out of sale (its third character 'Y') adds "rdp".
    if (request.getPrivacy().usPrivacyString()?.getOrNull(2) == 'Y') {
        networkExtras.putInt("rdp", 1)
    }
    request.getString("max_ad_content_rating")?.let { rating ->
        networkExtras.putString("max_ad_content_rating", rating)
    }
    CasSettingsHolder.contentSettings.keywords?.forEach { keyword ->
        builder.addKeyword(keyword)
    }
    CasSettingsHolder.contentSettings.contentUrl?.let { url ->
        if (url.isNotEmpty() && url.length < 512) {
            builder.setContentUrl(url)
        }
    }
    builder.setHttpTimeoutMillis(15000)
    if (networkExtras.size() > 0) {
        builder.addNetworkExtrasBundle(AdMobAdapter::class.java, networkExtras)
    }
    return builder.build()
}

/**
 * Codes 10 and 11 share the app-id-missing branch, and any unlisted code keeps its message under
 * AdError(0).
 */
fun LoadAdError.toCASError(): AdError = when (code) {
    AdRequest.ERROR_CODE_MEDIATION_NO_FILL -> AdError.NO_FILL
    AdRequest.ERROR_CODE_INVALID_REQUEST -> AdError(10, message)
    AdRequest.ERROR_CODE_NO_FILL -> AdError.NO_FILL
    AdRequest.ERROR_CODE_NETWORK_ERROR -> AdError.NO_CONNECTION
    AdRequest.ERROR_CODE_APP_ID_MISSING, 10, 11 -> AdError(10, message)
    else -> AdError(0, message)
}

fun MediationAd.reportImpression() {
    val listener = listener ?: return
    // A precision of 1 reports the impression at once. Any other value defers it through
    // BackgroundExecutor.schedule(500), holding the listener weakly so a released listener gets
    // nothing.
    if (revenuePrecision == 1) {
        listener.onAdImpression(this)
    } else {
        val callback = WeakReference(listener)
        BackgroundExecutor.schedule(500) {
            callback.get()?.onAdImpression(this)
        }
    }
}

fun MediationAd.trackPaid(value: AdValue) {
    // Only USD values with a known precision are recorded: PRECISE gives 1, ESTIMATED 3, others 0.
    // A valueMicros of 1,250,000 gives a costPerMille of 1250.0.
    if (value.currencyCode == "USD" && value.precisionType != AdValue.PrecisionType.UNKNOWN) {
        revenuePrecision = when (value.precisionType) {
            AdValue.PrecisionType.ESTIMATED -> 3
            AdValue.PrecisionType.PRECISE -> 1
            else -> 0
        }
        costPerMille = value.valueMicros / 1_000.0
    }
}
