/*
 * A MaxNativeAdView that keeps its own adViewTracker: render drops any previous tracker and
 * creates a new b_2 for the given ad, recycle releases it, and getAdViewTracker returns the
 * current one, which is null after recycle.
 */
package com.velvovik.adapters.applovin.core

import android.annotation.SuppressLint
import android.content.Context
import com.applovin.impl.mediation.ads.a_2
import com.applovin.impl.mediation.ads.b_2
import com.applovin.impl.sdk.k_2
import com.applovin.impl.u2_2
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder

@SuppressLint("ViewConstructor")
class CasNativeAdView(
    binder: MaxNativeAdViewBinder,
    context: Context
) : MaxNativeAdView(binder, context) {

    private var adViewTracker: b_2? = null

    override fun getAdViewTracker(): b_2? {
        return adViewTracker
    }

    override fun recycle() {
        adViewTracker?.a()
        adViewTracker = null
    }

    override fun render(
        ad: u2_2,
        clickDelegate: a_2.a_3?,
        sdk: k_2?
    ) {
        // The old tracker is released even when no new one is created, so a re-rendered view never
        // holds two.
        recycle()
        // No tracker is created once both flags of the ad are set
        if (ad.p0().get() && ad.n0().get()) return
        adViewTracker = b_2(ad, this, clickDelegate, sdk)
    }
}
