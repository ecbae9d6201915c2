/*
 * Keeps one process-wide map from MAX ad unit id to CoreAdapter, along with the AppLovin SDK
 * instance, a verbose flag and a default reward. getOrCreateAdapter adds an adapter, takeLoadedAd
 * removes it and asks it for its ad, and keepLoadedAd puts one back so that one more take can
 * reach it. Other helpers turn MAX formats and parameters into mediation formats, banner sizes and
 * native options. fillAdInfo copies price and source data onto a MediationAd, either from a
 * mediation ad or from a MaxAd.
 */
package com.velvovik.adapters.applovin.core

import ads.AdError
import ads.AdSize
import android.content.Context
import android.util.Log
import com.applovin.impl.mediation.MaxRewardImpl
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.parameters.MaxAdapterParameters
import com.applovin.sdk.AppLovinSdk
import com.velvovik.adapters.applovin.getNetworkId
import com.velvovik.adapters.applovin.reportWaterfall
import com.velvovik.mediation.api.MediationApi
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationRequest
import com.velvovik.sdk.AdFormat
import java.util.concurrent.ConcurrentHashMap

internal object CoreAdapterRegistry {

    private var verbose = false
    private var sdk: AppLovinSdk? = null
    private val defaultReward = MaxRewardImpl.createDefault()
    /**
     * Holds at most one adapter per unit id; it is concurrent because loads and takes may come
     * from different threads.
     */
    private val adapters = ConcurrentHashMap<String, CoreAdapter>()

    private fun removeAdapter(unitId: String): CoreAdapter? = adapters.remove(unitId)

    fun getVerbose(): Boolean = verbose

    fun getDefaultReward(): MaxReward = defaultReward

    fun getSdk(): AppLovinSdk? = sdk

    /**
     * When no SDK is set, the request is failed with NOT_INITIALIZED and null is returned.
     */
    fun getSdk(request: MediationRequest): AppLovinSdk? {
        return sdk ?: run {
            request.onLoadFailed(AdError.NOT_INITIALIZED)
            null
        }
    }

    /**
     * putIfAbsent settles a creation race: both callers get whichever adapter was stored first,
     * and the other instance is discarded.
     */
    fun getOrCreateAdapter(unitId: String, netName: String): CoreAdapter {
        var adapter = adapters[unitId]
        if (adapter == null) {
            if (MediationApi.isLogEnabled()) Log.i("CAS.AI_C", "(DEBUG) Core adapter create new for $unitId")
            adapter = CoreAdapter(netName)
            val old = adapters.putIfAbsent(unitId, adapter)
            if (old != null) adapter = old
        }
        return adapter
    }

    /**
     * Because removal comes first, the next getOrCreateAdapter for this unit makes a fresh adapter
     * unless takeAd re-registers this one through keepLoadedAd.
     */
    fun takeLoadedAd(unitId: String, ad: MaxAd?): MediationAd? {
        val adapter = removeAdapter(unitId)
        if (adapter == null) {
            if (MediationApi.isLogEnabled()) Log.w("CAS.AI_C", "(DEBUG) Core adapter not found for $unitId")
            return null
        }
        return adapter.takeAd(unitId, ad)
    }

    /**
     * NATIVE is checked first, so an MREC whose server parameters set is_native maps to NATIVE.
     * LEADER maps to BANNER, REWARDED_INTERSTITIAL maps to INTERSTITIAL, and unlisted formats
     * throw.
     */
    fun toCasFormat(adFormat: MaxAdFormat, parameters: MaxAdapterParameters): AdFormat {
        return when {
            adFormat == MaxAdFormat.NATIVE || parameters.serverParameters
                .getBoolean("is_native") -> AdFormat.NATIVE
            adFormat == MaxAdFormat.MREC -> AdFormat.MEDIUM_RECTANGLE
            adFormat == MaxAdFormat.BANNER || adFormat == MaxAdFormat.LEADER -> AdFormat.BANNER
            adFormat == MaxAdFormat.INTERSTITIAL || adFormat == MaxAdFormat.REWARDED_INTERSTITIAL -> AdFormat.INTERSTITIAL
            adFormat == MaxAdFormat.REWARDED -> AdFormat.REWARDED
            adFormat == MaxAdFormat.APP_OPEN -> AdFormat.APP_OPEN
            else -> throw IllegalArgumentException("Unsupported ad format: $adFormat")
        }
    }

    fun setVerbose(value: Boolean) {
        verbose = value
    }

    fun setSdk(value: AppLovinSdk?) {
        sdk = value
    }

    /**
     * With a source ad, its fields are copied over, and sourceName only for one source id. The
     * floor comparison below only logs and changes nothing.
     */
    fun fillAdInfo(target: MediationAd, maxAd: MaxAd, source: MediationAd?, request: MediationRequest?) {
        if (source != null) {
            target.sourceId = source.sourceId
            if (target.sourceId == 32) {
                target.sourceName = source.sourceName
            }
            target.costPerMille = source.costPerMille
            target.revenuePrecision = source.revenuePrecision
            target.unitId = source.unitId
            target.creativeId = source.creativeId
            target.extras = source.extras
            if (MediationApi.isLogEnabled()) {
                // For example, networkPlacement "1.2" with a copied price of 0.9 logs an error.
                val floor = maxAd.networkPlacement.toDoubleOrNull()
                if (floor != null && target.costPerMille < floor) {
                    Log.e(
                        "CAS.AI_C",
                        "Invalid Mediation logic. Ad loaded price " +
                                target.costPerMille +
                                " bellow the floor " + floor
                    )
                }
            }
            return
        }

        // Without a source ad, the MAX precision strings map to 1 to 3, and anything else maps to
        // 0.
        target.revenuePrecision = when (maxAd.revenuePrecision) {
            "exact" -> 1
            "publisher_defined" -> 2
            "estimated" -> 3
            else -> 0
        }
        // Revenue per impression becomes CPM: 0.004 gives 4.0, and a negative value is clamped to
        // 0.
        target.costPerMille = maxAd.revenue * 1000.0
        if (target.costPerMille < 0.0) target.costPerMille = 0.0
        target.sourceId = maxAd.getNetworkId()
        target.creativeId = maxAd.creativeId

        // For one network id the unit id is the MAX ad unit id and the extras use the request's
        // label; otherwise it is the network placement with extras labelled "Lost". Extras that
        // are already set are kept.
        target.unitId = if (target.sourceId == 5) {
            if (request != null && target.extras == null) {
                target.extras = MediationApi.createExtras(target.sourceId, request.getUnitLabel(), "max")
            }
            maxAd.adUnitId
        } else {
            if (target.extras == null) {
                target.extras = MediationApi.createExtras(
                    target.sourceId,
                    "Lost",
                    "max"
                )
            }
            maxAd.networkPlacement
        }
    }

    /**
     * Whatever takeLoadedAd returns is destroyed. Passing a null MaxAd means a held bid is
     * reported lost with a zero price, and any failure here is only logged.
     */
    fun handleLoadError(request: MediationRequest?, ad: MaxAd, error: AdError) {
        try {
            val unitId = ad.adUnitId
            val oldAd = takeLoadedAd(unitId, null)
            oldAd?.destroy()
        } catch (e: Throwable) {
            Log.w("CAS.AI_C", "Destroy ad failed", e)
        }

        if (request != null) {
            ad.waterfall?.reportWaterfall(request)
            request.onLoadFailed(error)
        }
    }

    /**
     * Each option applies only when its local extra exists with the expected type; otherwise the
     * request keeps its default.
     */
    fun applyNativeOptions(request: MediationRequest, params: MaxAdapterParameters) {
        (params.localExtraParameters?.get("admob_ad_choices_placement") as? Int)?.let {
            request.asNativeRequest().setChoicesPosition(it)
        }
        (params.localExtraParameters?.get("cas_mute") as? Boolean)?.let {
            request.asNativeRequest().setMuted(it)
        }
    }

    /**
     * A positive adaptive_banner_width takes priority. With a positive max height it gives an
     * inline banner, otherwise an adaptive one sized through the context. Without a width, the MAX
     * format picks a fixed size, e.g. LEADER gives LEADERBOARD.
     */
    fun applyAdaptiveSize(
        request: MediationRequest,
        params: MaxAdapterParameters,
        maxFormat: MaxAdFormat,
        context: Context
    ) {
        val bannerWidth =
            (params.localExtraParameters?.get("adaptive_banner_width") as? Int)?.takeIf { it > 0 }
        if (bannerWidth != null) {
            val maxHeight =
                (params.localExtraParameters?.get("inline_adaptive_banner_max_height") as? Int)?.takeIf { it > 0 }

            if (maxHeight != null) {
                request.asBannerRequest().setBannerSize(AdSize.getInlineBanner(bannerWidth, maxHeight))
            } else {
                request.asBannerRequest().setBannerSize(AdSize.getAdaptiveBanner(context, bannerWidth))
            }
        } else {
            request.asBannerRequest().setBannerSize(when {
                (maxFormat == MaxAdFormat.BANNER) -> AdSize.BANNER
                (maxFormat == MaxAdFormat.LEADER) -> AdSize.LEADERBOARD
                (maxFormat == MaxAdFormat.MREC) -> AdSize.MEDIUM_RECTANGLE
                else -> AdSize.BANNER
            })
        }
    }

    /**
     * The adapter is registered only if the slot is free; otherwise the ad is destroyed and any
     * error from destroy is ignored.
     */
    fun keepLoadedAd(unitId: String, adapter: CoreAdapter, ad: MediationAd) {
        if (MediationApi.isLogEnabled()) Log.i("CAS.AI_C", "(DEBUG) Core adapter keep loaded ad for next request in MAX for $unitId")
        if (adapters.putIfAbsent(unitId, adapter) != null) {
            try {
                ad.destroy()
            } catch (e: Throwable) {
            }
        }
    }

}
