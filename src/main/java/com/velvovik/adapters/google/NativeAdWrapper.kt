/*
 * Adapts a loaded Google native ad to the mediation native ad model. The constructor copies the
 * text assets, icon and media details into the base fields and registers for paid events.
 * onRenderedInView wraps the rendered container in a Google NativeAdView, maps each asset view
 * onto it and binds the ad. onDetachFromView undoes that wrapping. destroy releases the Google ad
 * and sets it to null, which isExpired and onRenderedInView treat as no longer showable.
 */
package com.velvovik.adapters.google

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.velvovik.mediation.api.AdEventListener
import com.velvovik.mediation.MediationNativeAd
import com.velvovik.sdk.nativead.NativeAdViewBase
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.nativead.AdChoicesView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import kotlin.math.roundToInt

internal class NativeAdWrapper(ad: NativeAd, unitId: String) : MediationNativeAd(),
    OnPaidEventListener {

    private var nativeAd: NativeAd? = ad

    init {
        this.unitId = unitId
        sourceId = if (isAdManagerUnit()) 30 else 0
        creativeId = ad.responseInfo?.responseId
        headline = ad.headline
        body = ad.body
        callToAction = ad.callToAction
        starRating = ad.starRating
        advertiser = ad.advertiser
        store = ad.store
        price = ad.price
        adLabel = "Ad"

        ad.icon?.let {
            icon = it.drawable
            iconUri = it.uri
        }

        // Media content comes first. Without it, the first image, if there is one, supplies the
        // media image and its URI.
        hasMediaContent = false
        val mediaContent = ad.mediaContent
        if (mediaContent != null) {
            mediaContentAspectRatio = mediaContent.aspectRatio
            hasVideoContent = mediaContent.hasVideoContent()
            hasMediaContent = true
            mediaImage = mediaContent.mainImage
        } else {
            ad.images.firstOrNull()?.let {
                mediaImage = it.drawable
                mediaImageUri = it.uri
                hasMediaContent = true
            }
            mediaImage?.let {
                // The ratio is the drawable's intrinsic width over its height. For example, 1200
                // by 600 gives 2.0.
                mediaContentAspectRatio = it.intrinsicWidth.toFloat() / it.intrinsicHeight
            }
        }
        mediaContentHeightRequired =
            if (hasVideoContent) 120
            else 0
        ad.onPaidEventListener = this
    }

    override fun createAdChoicesContentView(context: Context): View {
        return AdChoicesView(context).apply {
            // Converts 20 density-independent pixels to pixels. At density 2.75 this is 55, which
            // sets both the width and the height.
            val adChoicesSize = (context.resources.displayMetrics.density * 20f).roundToInt()
            layoutParams = FrameLayout.LayoutParams(adChoicesSize, adChoicesSize)
        }
    }

    override fun createMediaContentView(context: Context): View? {
        // A MediaView is built only while the ad exists and has media content. Otherwise the base
        // implementation decides.
        return nativeAd?.mediaContent?.let { mediaContent ->
            MediaView(context).apply {
                setMediaContent(mediaContent)
            }
        } ?: super.createMediaContentView(context)
    }

    override fun destroy() {
        super.destroy()
        nativeAd?.destroy()
        nativeAd = null
    }

    override fun isExpired(): Boolean {
        // A destroyed ad counts as expired even when the base check does not.
        return super.isExpired() || nativeAd == null
    }

    override fun onDetachFromView(
        view: ViewGroup,
        container: ViewGroup,
        assets: NativeAdViewBase
    ) {
        // Acts only when the first child is a NativeAdView, as left by onRenderedInView. The
        // container is detached from its current parent and put back directly under view.
        val adView = view.getChildAt(0) as? NativeAdView ?: return
        view.removeView(adView)
        (container.parent as? ViewGroup)?.removeView(container)
        view.addView(container)
    }

    override fun onPaidEvent(value: AdValue) {
        trackPaid(value)
        // Paid events also raise the listener's impression callback.
        listener?.onAdImpression(this)
    }

    override fun onRenderedInView(
        view: ViewGroup,
        container: ViewGroup,
        assets: NativeAdViewBase,
        listener: AdEventListener
    ) {
        val nativeAd = nativeAd
        if (nativeAd == null) {
            // Ad was destroyed and can't be shown.
            listener.onAdExpired(this)
            return
        }

        // Wrap the container into Google's NativeAdView
        view.removeView(container)
        // The NativeAdView takes the container's place in view, so Google's view encloses every
        // asset view.
        val adView = NativeAdView(view.context)
        adView.addView(container)
        view.addView(adView)

        // Each asset view is registered only if the layout provides it. A missing asset leaves
        // that NativeAdView slot unset.
        assets.getHeadlineView()?.let { adView.headlineView = it }
        assets.getBodyView()?.let { adView.bodyView = it }
        assets.getCallToActionView()?.let { adView.callToActionView = it }
        assets.getIconView()?.let { adView.iconView = it }
        assets.getAdvertiserView()?.let { adView.advertiserView = it }
        assets.getStoreView()?.let { adView.storeView = it }
        assets.getPriceView()?.let { adView.priceView = it }
        assets.getStarRatingView()?.let { adView.starRatingView = it }
        ((assets.getAdChoicesView()?.getChildAt(0)) as? AdChoicesView)?.let {
            // Only an AdChoicesView that is the first child of the AdChoices slot is registered.
            adView.adChoicesView = it
        }
        // The media slot's first child goes to mediaView if it is a MediaView, which also takes
        // the slot's scale type unless that is CENTER_INSIDE. A plain ImageView goes to imageView
        // instead.
        assets.getMediaView()?.let {
            when (val mediaView = it.getChildAt(0)) {
                is MediaView -> {
                    adView.mediaView = mediaView
                    if (it.imageScaleType != ImageView.ScaleType.CENTER_INSIDE)
                        mediaView.setImageScaleType(it.imageScaleType)
                }
                is ImageView -> {
                    adView.imageView = mediaView
                }
            }
        }

        // Binding comes last, after every asset view has been registered.
        adView.setNativeAd(nativeAd)
    }
}
