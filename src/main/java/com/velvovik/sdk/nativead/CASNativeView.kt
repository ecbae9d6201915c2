/*
 * Native ad view that delegates layout and binding to a NativeAdViewBinder created with it. The
 * binder is attached in init, so setAdTemplateSize and setNativeAd can be used right after
 * construction.
 */
package com.velvovik.sdk.nativead

import ads.AdSize
import android.content.Context
import android.util.AttributeSet
import com.velvovik.internal.content.nativead.NativeAdViewBinder
import com.velvovik.mediation.MediationNativeAd

/**
 * The SDK's native ad view: it lays the assets out for a size and shows the ad set on it.
 */
class CASNativeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NativeAdViewBase(context, attrs, defStyleAttr) {

    internal val renderer = NativeAdViewBinder(context)

    init {
        renderer.attachContainer(this)
    }

    /** Lays the asset views out for the size (small, banner, large or medium rectangle). */
    fun setAdTemplateSize(size: AdSize) {
        renderer.applyAdSize(this, size)
    }

    /** Shows the ad; choicesPosition is the corner of the ad choices (0 top left .. 3 bottom left). */
    @JvmOverloads
    fun setNativeAd(ad: MediationNativeAd?, choicesPosition: Int = 1) {
        // Passing null detaches whatever ad the renderer holds, and does nothing when no ad is
        // bound.
        if (ad == null) renderer.currentAd?.let { renderer.detachAd(this, it) }
        else renderer.bindAd(this, ad, choicesPosition)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Notifies the renderer once the view has joined a window.
        renderer.onViewAttached(this)
    }
}
