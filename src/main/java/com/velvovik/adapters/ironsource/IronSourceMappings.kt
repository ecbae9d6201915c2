/*
 * Converts ironSource and LevelPlay data into the mediation core's types. Errors become an AdError
 * through one code table, and an ad's size becomes an ISBannerSize. Ad info or impression data
 * becomes the ad's network, unit, creative and price. applyAdInfo resolves the network with
 * applyAdNetwork before it builds extras, because the extras label depends on the resulting
 * sourceId.
 */
package com.velvovik.adapters.ironsource

import ads.AdError
import ads.AdSourceNames
import com.velvovik.mediation.MediationSourceAd
import com.velvovik.mediation.api.MediationApi
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationRequest
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.ISContainerParams
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.impression.LevelPlayImpressionData
import java.util.Locale

/**
 * Both overloads share mapErrorCode, so the same ironSource code maps to the same AdError no
 * matter which callback it came from.
 */
fun IronSourceError.fromIronSourceError(): AdError {
    return mapErrorCode(errorCode, errorMessage)
}

/**
 * Accepts a null error so callbacks that pass none still give an AdError; a null code maps to
 * code 0 with "Null error".
 */
fun fromNullableIronSourceError(e: IronSourceError?): AdError {
    return mapErrorCode(e?.errorCode, e?.errorMessage)
}
/**
 * LevelPlay errors use the same table, so a LevelPlay 509 gives NO_FILL just as an ironSource 509
 * does.
 */
fun LevelPlayAdError.fromLevelPlayError(): AdError {
    return mapErrorCode(errorCode, errorMessage)
}

// Maps an ironSource error code to the matching ad error.
fun mapErrorCode(code: Int?, message: String?): AdError {
    // Codes not listed here keep the raw message with the ironSource code appended, so unknown
    // failures stay traceable.
    return when(code) {
        // Checked first, so a null code never reaches the else branch, which prints the code.
        null -> AdError(0, "Null error")
        509, 606
                , 1024, 1035, 1058, 1158, 621 -> AdError.NO_FILL
        510 -> AdError(3, message)
        520 -> AdError.NO_CONNECTION
        526 -> AdError.REACHED_CAP
        // Unlike 526, a 604 cap does not map to REACHED_CAP; it gives code 0 with a fixed message.
        604 -> AdError(0, "Frequency capped")
        1064, 1065, 1066, 1067, 1068, 1069, 1051, 1054,
        1023, 1057 -> AdError(1, message)
        600, 601, 602, 603, 607, 612,
        1010 -> AdError(7, message)
        // 508 is split by its message text: only a message containing "response does not contain"
        // maps to 10, any other 508 maps to 7.
        508 -> if (message?.contains(
                "response does not contain"
            ) == true) AdError(10, message)
        else AdError(7, message)
        1063, 501, 502, 505, 506, 615, 616,
        715, 1018, 1019, 1020, 1021, 1029, 1031,
        2, 527, 626, 624 -> AdError(10, message)
        1022, 1036 -> AdError(12)
        608, 609, 1032, 1033, 1052, 1055 -> AdError(
            8, message
        )
        else -> AdError(0, "$message; IS Code: $code")
    }
}

/**
 * Adaptive sizes use the requested width and height as container params; fixed sizes reuse the
 * preset's own dimensions.
 */
fun MediationSourceAd.toIronSourceBannerSize(): ISBannerSize {
    // sizeType 1 picks LARGE and 2 picks RECTANGLE. Any other value, 0 included, falls back to
    // BANNER.
    val size = when (sizeType) {
        1 -> ISBannerSize.LARGE
        2 -> ISBannerSize.RECTANGLE
        else -> ISBannerSize.BANNER
    }
    // For example, an adaptive 360x60 request with sizeType 0 gives BANNER marked adaptive with a
    // 360x60 container. A fixed request gives BANNER with its own width and height as the
    // container.
    if (adSize.isAdaptive) {
        size.isAdaptive = true
        size.setContainerParams(
            ISContainerParams(adSize.width, adSize.height))
    } else {
        size.isAdaptive = false
        size.setContainerParams(
            ISContainerParams(size.width, size.height))
    }
    return size
}
/**
 * A null or unknown precision string maps to 0.
 */
fun toRevenuePrecision(precision: String?) = when(precision) {
    "RATE" -> 2
    "CPM" -> 3
    "BID" -> 1
    else -> 0
}
/**
 * Revenue is scaled by 1000 into costPerMille, e.g. 0.002 gives 2.0; zero or negative revenue
 * resets both cost and precision to 0.
 */
fun MediationAd.applyAdInfo(adInfo: LevelPlayAdInfo, request: MediationRequest?) {
    // The instance id replaces the unit id whatever the revenue, so the ad reports the instance
    // that served it.
    unitId = adInfo.instanceId
    applyAdNetwork(adInfo.adNetwork)
    creativeId = adInfo.creativeId
    val cpm = adInfo.revenue
    // For example, revenue 0.0025 with precision "BID" gives costPerMille 2.5 and precision 1.
    // Revenue 0.0 gives 0.0 and 0 even when a precision is sent.
    if (cpm > 0.0) {
        revenuePrecision = toRevenuePrecision(adInfo.precision)
        costPerMille = cpm * 1000.0
    } else {
        costPerMille = 0.0
        revenuePrecision = 0
    }
    // Extras are created at most once and only when a request is given; the request loadId is kept
    // only when the network resolved to "ironsource" (14), otherwise "Lost" is used.
    if (extras == null && request != null) {
        // The request's getUnitLabel is used when the network is ironSource, and the fixed label
        // "Lost" otherwise. A later call with another network keeps whichever label was chosen
        // first.
        val loadId = if (sourceId == 14) request.getUnitLabel() else "Lost"
        extras = MediationApi.createExtras(sourceId, loadId, "is")
    }
}
/**
 * A null auctionId matches only impression data whose auctionId is also null.
 */
fun MediationAd.applyImpressionData(impressionData: LevelPlayImpressionData, auctionId: String?) {
    // Impression data from a different auction is ignored, so only the ad whose auctionId matches
    // is updated and notified.
    if (impressionData.auctionId == auctionId) {
        // Precision and creative id are overwritten from the impression even when its revenue is
        // null.
        applyAdNetwork(impressionData.adNetwork)
        revenuePrecision = toRevenuePrecision(impressionData.precision)
        creativeId = impressionData.creativeId
        // A null instanceId or revenue leaves the previous value in place.
        impressionData.instanceId?.let {
            unitId = it
        }
        impressionData.revenue?.let {
            costPerMille = it * 1000.0
        }
        // The listener is called only after the new price is set, so it reads the updated
        // costPerMille.
        listener?.onAdImpression(this)
    }
}
/**
 * A null name leaves sourceId unchanged. Lowercasing uses Locale.ENGLISH so that locale rules,
 * such as Turkish dotless i, cannot change the matched names.
 */
fun MediationAd.applyAdNetwork(sourceName: String?) {
    sourceName?.let {
        // Known names map to fixed ids; for example, "AdMob" lowercases to "admob" and gives 0.
        // Other names go to AdSourceNames.findSourceId in their original case.
        sourceId = when(it.lowercase(Locale.ENGLISH)) {
            "admob" -> 0
            "vungle" -> 1
            "facebook" -> 9
            "unityads" -> 4
            "fyber" -> 11
            "yandex" -> 15
            "hyprmx" -> 16
            "smaato" -> 18
            "ironsource" -> 14
            else -> AdSourceNames.findSourceId(it)
        }
        // For source 32 the network name itself is also stored as sourceName.
        if (sourceId == 32) {
            this.sourceName = it
        }
    }
}
