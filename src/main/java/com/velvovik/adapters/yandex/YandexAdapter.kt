/*
 * Registers Yandex with the mediation core. Initialization reports success without calling the
 * SDK, and rewarded and native loads each return a new loader that receives no request here.
 */
package com.velvovik.adapters.yandex

import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.AdapterInitRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.mediation.core.NativeAdRequest
import com.velvovik.mediation.core.SdkVersionInfo
import com.yandex.mobile.ads.rewarded.RewardedAdLoader

/** Yandex Ads (network 15): rewarded and native ads. */
object YandexAdapter : SdkVersionInfo() {
    override fun getSDKVersion(): String = "1.0.0"

    override val adapterVersion: String = "1.0.0.0"

    override val activityClass: Class<*> = RewardedAdLoader::class.java

    override fun initAds(request: AdapterInitRequest) {
        request.onSuccess()
    }

    override fun loadAd(request: MediationRewardedAdRequest): AdLoadResult = YandexRewardedLoader()

    override fun loadAd(request: NativeAdRequest): AdLoadResult = YandexNativeLoader()
}
