/*
 * Stateless helpers that the MAX bridge calls on MaxAd, MaxNativeAd and MaxAdView instances. Each
 * helper reads or sets a single property and keeps nothing between calls.
 */
package com.velvovik.adapters.applovin

import android.view.View
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.sdk.AppLovinSdk

/**
 * Access to the parts of a MAX ad that the MAX API does not name: the native ad and the adapter
 * that made it, the banner view showing it, and the SDK state around a bridge load.
 */
internal object AppLovinExtras {

    /**
     * Null when the MAX ad carries no native ad.
     */
    fun getNativeAd(ad: MaxAd): MaxNativeAd? = ad.nativeAd

    /**
     * A network's native ad is a class nested in its adapter, so the enclosing class names the
     * adapter; a top-level class names itself.
     */
    fun getAdapterClassName(ad: MaxNativeAd): String = (ad.javaClass.enclosingClass ?: ad.javaClass).name

    /** The native ad renders and tracks its views with this SDK. */
    fun attachSdk(sdk: AppLovinSdk, ad: MaxNativeAd) {
        ad.sdk = sdk
    }

    /**
     * Null when the MAX ad has no banner view.
     */
    fun findAdView(ad: MaxAd): MaxAdView? = ad.adView

    /** The network's view inside the MAX banner view. */
    fun getView(adView: MaxAdView): View? = if (adView.childCount > 0) adView.getChildAt(0) else null

    fun setExtra(adView: MaxAdView, key: String, value: Int) {
        // MAX extra parameters are strings, so the int is sent as its decimal text; for example,
        // 50 becomes "50".
        adView.setExtraParameter(key, value.toString())
    }

    /** The SDK keeps no state of its own around a load made through the bridge. */
    fun applyPreLoad(sdk: AppLovinSdk) {
    }

    fun applyPostLoad(sdk: AppLovinSdk) {
    }
}
