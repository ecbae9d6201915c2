/*
 * Stateless helpers that the Yandex loaders and ads call. createConfiguration builds each request
 * from its unit id, the mediation parameters and any bid response. notifyFailed turns a Yandex
 * error into an AdError on the request. notifyImpression prices the ad from the impression's raw
 * JSON before telling its listener.
 */
package com.velvovik.adapters.yandex

import ads.AdError
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationRequest
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import org.json.JSONObject
import settings.CasSettingsHolder

/**
 * What the Yandex loaders and ads share: the request configuration, error mapping and the
 * impression's revenue.
 */
internal object YandexAdHelper {

    /**
     * The impression data's revenue (USD per impression) becomes the ad's cost per mille before
     * the listener hears of the impression; data without revenue leaves the price unchanged.
     */
    fun notifyImpression(ad: MediationAd, impressionData: ImpressionData?) {
        // Raw data that is null or not valid JSON gives null here, so the impression is still
        // reported, just without a price.
        val json = impressionData?.rawData?.let { runCatching { JSONObject(it) }.getOrNull() }
        if (json != null && json.has("revenue")) {
            // For example, revenue 0.0015 with precision "precise" gives costPerMille 1.5 and
            // precision 1; any other precision gives 3.
            ad.costPerMille = json.optDouble("revenue") * 1000.0
            ad.revenuePrecision = if (json.optString("precision") == "precise") 1 else 3
        }
        ad.listener?.onAdImpression(ad)
    }

    /** Yandex codes: 2 invalid request, 3 network error, 4 no fill; others keep the description. */
    fun notifyFailed(callback: MediationRequest, error: AdRequestError) {
        callback.onLoadFailed(
            when (error.code) {
                2 -> AdError(10, error.description)
                3 -> AdError.NO_CONNECTION
                4 -> AdError.NO_FILL
                else -> AdError(0, error.description)
            }
        )
    }

    /** Names the mediation that sends the request. */
    fun createParameters(request: MediationRequest): Map<String, String> =
        mapOf("adapter_network_name" to "cas", "adapter_version" to CasSettingsHolder.version())

    fun createConfiguration(request: MediationRequest): AdRequestConfiguration {
        val builder = AdRequestConfiguration.Builder(request.unitId)
            .setParameters(createParameters(request))
        // A null bid response skips setBiddingData, so only the unit id and the parameters are
        // sent.
        request.bidResponse?.let(builder::setBiddingData)
        return builder.build()
    }
}
