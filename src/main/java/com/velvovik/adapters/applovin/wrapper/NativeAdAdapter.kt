/*
 * Turns a mediation native ad into a CasNativeAd and forwards its events to MAX's native adapter
 * listener. attachListener registers itself on the ad and schedules loadNativeAd with a delay of
 * 10. loadNativeAd copies the text, rating, media view, options view and images into a builder and
 * reports the load with the creative bundle. Generic failures go to a weakly held listener set
 * through setListenerRef instead of MAX, and display failures are dropped.
 */
package com.velvovik.adapters.applovin.wrapper

import android.content.Context
import android.os.Bundle
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.velvovik.mediation.MediationNativeAd
import com.velvovik.mediation.api.AdEventListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.BackgroundExecutor
import ads.AdError
import java.lang.ref.WeakReference

internal class NativeAdAdapter(
    private val listener: MaxNativeAdAdapterListener
) : AdapterBridge(AdFormat.NATIVE) {

    /**
     * Held weakly so this adapter does not keep that listener alive; when unset or collected,
     * onAdFailed reports nothing.
     */
    private var listenerRef: WeakReference<AdEventListener>? = null

    fun setListenerRef(listenerRef: WeakReference<AdEventListener>?) {
        this.listenerRef = listenerRef
    }

    private fun loadNativeAd(ad: MediationNativeAd, context: Context) {
        val builder = MaxNativeAd.Builder()
            .setTitle(ad.headline)
            .setBody(ad.body)
            .setAdvertiser(ad.advertiser)
            .setCallToAction(ad.callToAction)
            .setMediaContentAspectRatio(ad.mediaContentAspectRatio)
            .setStarRating(ad.starRating)
            .setMediaView(ad.createMediaContentView(context))
            .setOptionsView(ad.createAdChoicesContentView(context))

        // A ready icon is preferred over its URI, and when both are null no icon is set; the main
        // image follows the same rule.
        val icon = ad.icon
        if (icon != null) {
            builder.setIcon(MaxNativeAd.MaxNativeAdImage(icon))
        } else {
            val iconUri = ad.iconUri
            if (iconUri != null) builder.setIcon(MaxNativeAd.MaxNativeAdImage(iconUri))
        }

        val mainImage = ad.mediaImage
        if (mainImage != null) {
            builder.setMainImage(MaxNativeAd.MaxNativeAdImage(mainImage))
        } else {
            val mainImageUri = ad.mediaImageUri
            if (mainImageUri != null) builder.setMainImage(MaxNativeAd.MaxNativeAdImage(mainImageUri))
        }

        ad.listener = this
        val appLovinAd = CasNativeAd(ad, builder)
        listener.onNativeAdLoaded(appLovinAd, createCreativeBundle(ad))
    }

    override fun onAdClicked(ad: MediationAd) {
        listener.onNativeAdClicked()
    }

    override fun onAdLoadFailed(error: MaxAdapterError) {
        listener.onNativeAdLoadFailed(error)
    }

    /**
     * Overrides the base, so failures such as a missing activity are not turned into MAX display
     * failures.
     */
    override fun onAdFailed(ad: MediationAd, error: AdError) {
        listenerRef?.get()?.onAdFailed(ad, error)
    }

    override fun onAdShown(ad: MediationAd) {
        listener.onNativeAdDisplayed(createCreativeBundle(ad))
    }

    /**
     * Display failures are not forwarded to MAX for native ads.
     */
    override fun onAdDisplayFailed(error: MaxAdapterError, creativeAndNetworkBundle: Bundle?) {
    }

    override fun attachListener(request: MediationRequest, ad: MediationAd) {
        ad as MediationNativeAd
        // The context is read from the request now so that the delayed loadNativeAd can use it.
        val context = request.getContext()
        super.attachListener(request, ad)
        BackgroundExecutor.postCallbackDelayed(10) { loadNativeAd(ad, context) }
    }
}
