/*
 * Maps each ad format to a new Google loader that receives no request here. Initialization reports
 * success without calling the Google SDK. Bidding signals come from a GoogleQueryInfoCallback,
 * which is built around the request and started by generateQueryInfo.
 */
package com.velvovik.adapters.google

import com.google.android.gms.ads.BaseAdView
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.AdapterInitRequest
import com.velvovik.mediation.core.BannerRequest
import com.velvovik.mediation.core.MediationAppOpenAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.mediation.core.NativeAdRequest
import com.velvovik.mediation.core.SdkVersionInfo

/**
 * Google Mobile Ads (network 0; Ad Manager units report source 30): every format, and query info
 * as its bidding signal.
 */
object GoogleAdapter : SdkVersionInfo() {
    override fun getSDKVersion(): String = "1.0.0"

    override val adapterVersion: String = "1.0.0.0"

    override val activityClass: Class<*> = BaseAdView::class.java

    override fun initAds(request: AdapterInitRequest) {
        request.onSuccess()
    }

    override fun collectSignals(request: MediationRequest) {
        // A fresh callback object is built for each signal request around the request it answers.
        GoogleQueryInfoCallback(request).generateQueryInfo()
    }

    override fun loadAd(request: BannerRequest): AdLoadResult = BannerLoader()

    override fun loadAd(request: MediationInterstitialAdRequest): AdLoadResult = InterstitialLoader()

    override fun loadAd(request: MediationRewardedAdRequest): AdLoadResult = GoogleRewardedLoader()

    override fun loadAd(request: MediationAppOpenAdRequest): AdLoadResult = GoogleAppOpenLoader()

    override fun loadAd(request: NativeAdRequest): AdLoadResult = NativeLoader()
}
