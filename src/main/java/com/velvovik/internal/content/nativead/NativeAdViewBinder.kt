/*
 * Lays out and fills a CASNativeView with one mediation native ad at a time, using a FrameLayout
 * container it owns as the parent of the asset views. applyAdSize chooses one of three built-in
 * layouts from the ad size height, inflates it into the container and registers the asset views on
 * the native view. bindAd then detaches any earlier ad, fills those asset views from the new one
 * and arms impression tracking. bindAd clears the viewTracked flag and trackImpression sets it
 * again, so tracking is attempted at most once per bind, either at once if the view is attached or
 * later from onViewAttached.
 */
package com.velvovik.internal.content.nativead

import ads.AdError
import ads.AdSize
import ads.AdSourceNames
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.velvovik.internal.BannerViewUtils
import com.velvovik.internal.CasLog
import com.velvovik.internal.ImageLoader
import com.velvovik.internal.ThrowableFormatter
import com.velvovik.internal.content.ContentLoadException
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.LogTagged
import com.velvovik.mediation.MediationNativeAd
import com.velvovik.sdk.android.R
import com.velvovik.sdk.base.BackgroundExecutor
import com.velvovik.sdk.nativead.CASChoicesView
import com.velvovik.sdk.nativead.CASMediaView
import com.velvovik.sdk.nativead.CASNativeView
import com.velvovik.sdk.nativead.RatingView

/**
 * Binds one MediationNativeAd at a time into a CASNativeView through the inner container FrameLayout.
 */
internal class NativeAdViewBinder(context: Context) : LogTagged {

    /**
     * Used as the prefix of every warning this binder logs.
     */
    override val logTag: String
        get() = "Native Ad View"

    /**
     * The ad that bindAd bound last. It is null before any bind, after reset, and after detachAd
     * has released it.
     */
    @JvmField
    var currentAd: MediationNativeAd? = null
    /**
     * The last size given to applyAdSize. A repeated equal size skips the layout rebuild, and
     * toContainerParams uses this size to turn WRAP_CONTENT into pixels.
     */
    @JvmField
    var adSize: AdSize? = null

    /**
     * Parent of the inflated asset layout, kept as a child of the native view. It is also passed
     * to the ad's onRenderedInView and onDetachFromView.
     */
    @JvmField
    val container = FrameLayout(context)
    /**
     * Starts as true, so trackImpression does nothing until bindAd clears it.
     */
    @JvmField
    var viewTracked = true

    /**
     * Forgets the current ad without calling its onDetachFromView, and blocks impression tracking
     * until the next bindAd.
     */
    fun reset(view: CASNativeView, slot: MediationNativeAd) {
        viewTracked = true
        currentAd = null
    }

    /**
     * trackImpression returns at once when the impression was already tracked or nothing is bound,
     * so this method can run on every attach.
     */
    fun onViewAttached(view: CASNativeView) {
        trackImpression(view)
        BackgroundExecutor.schedule(2000) { markSelected(view) }
        if (!view.isHardwareAccelerated()) {
            Log.w("CAS.AI", "$logTag: Attached to non-hardware accelerated window: some native ad views require hardware accelerated Activities to render properly.")
        }
    }

    /**
     * The flag is set before any check, so a lost listener, an expired ad or a render failure is
     * reported once and never retried for this bind. The container is placed and onAdImpression is
     * sent only after onRenderedInView succeeds.
     */
    fun trackImpression(view: CASNativeView) {
        if (viewTracked) return
        viewTracked = true

        val ad = currentAd ?: return
        val listener = ad.listener
        if (listener == null) {
            val sourceName = if (ad.sourceId != 32) AdSourceNames.getName(ad.sourceId) else ad.sourceName
            Log.w("CAS.AI", "$logTag > $sourceName: Track Native Ad View skipped with mediation ad listener lost")
            return
        }
        if (ad.isExpired()) {
            listener.onAdExpired(ad)
            return
        }

        try {
            ad.onRenderedInView(view, container, view, listener)
        } catch (e: UnsupportedOperationException) {
            listener.onAdFailedToShow(ad, AdError(0, "The ad may have already been destroyed"))
            return
        } catch (e: Throwable) {
            listener.onAdFailedToShow(ad, ContentLoadException(e.message ?: "The Native ad render failed", e))
            return
        }

        // If the render left the container in some ViewGroup other than the native view, that
        // parent's background is made transparent. If the container has no parent, it is added to
        // the native view's first child when that child is a ViewGroup, and to the native view
        // itself otherwise.
        val oldParent = container.parent
        if (oldParent is ViewGroup) {
            if (oldParent !== view) {
                oldParent.setBackgroundColor(Color.TRANSPARENT)
            }
        } else {
            val fragmentContainer = view.getChildAt(0)
            if (fragmentContainer is ViewGroup) {
                fragmentContainer.addView(container)
            } else {
                view.addView(container)
            }
        }
        listener.onAdImpression(ad)
    }

    /**
     * Only a WRAP_CONTENT dimension takes the ad size in pixels, and it stays WRAP_CONTENT when no
     * size is set. Every other value, fixed pixels included, becomes MATCH_PARENT. For example,
     * width 300 px with height WRAP_CONTENT and a 320x50 ad size gives MATCH_PARENT by
     * heightPixels of that size.
     */
    fun toContainerParams(params: ViewGroup.LayoutParams?): FrameLayout.LayoutParams {
        if (params != null) {
            var width = FrameLayout.LayoutParams.MATCH_PARENT
            when (params.width) {
                ViewGroup.LayoutParams.WRAP_CONTENT ->
                    width = adSize?.widthPixels(container.context) ?: params.width
            }
            var height = FrameLayout.LayoutParams.MATCH_PARENT
            when (params.height) {
                ViewGroup.LayoutParams.WRAP_CONTENT ->
                    height = adSize?.heightPixels(container.context) ?: params.height
            }
            return FrameLayout.LayoutParams(width, height)
        }
        return FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
    }

    /**
     * The container must have no parent at this point, because ViewGroup.addView rejects a child
     * that already has one.
     */
    fun attachContainer(view: CASNativeView) {
        view.addView(container)
    }

    fun applyAdSize(view: CASNativeView, adSize: AdSize) {
        if (this.adSize == adSize) return
        this.adSize = adSize
        val params = view.layoutParams
        val child = view.getChildAt(0)
        // A first child that is not the container, such as a wrapper layout, gets the same derived
        // params as the container.
        if (child !== container && child != null) {
            child.layoutParams = toContainerParams(params)
        }
        container.layoutParams = toContainerParams(params)

        // The height decides the mode. For example, height 50 gives 0 and the banner layout,
        // height 120 gives 1, and height 250 gives 2 and the MREC layout. Modes 0 and 1 inflate
        // the same layout and differ only in the text sizes set below.
        val mode = when {
            adSize.height < 50 -> 3 // SMALL
            adSize.height < 90 -> 0 // BANNER
            adSize.height < 200 -> 1 // LARGE
            else -> 2 // MREC
        }

        val layoutId = when (mode) {
            2 -> R.layout.cas_native_ad_mrec_view
            3 -> R.layout.cas_native_ad_small_view
            else -> R.layout.cas_native_ad_banner_view
        }
        // This also removes the container, which is added back so the asset views below are found.
        // The container drops the layout of an earlier size first.
        view.removeAllViews()
        container.removeAllViews()
        LayoutInflater.from(view.getContext()).inflate(layoutId, container, true)
        view.addView(container)
        view.setBackgroundColor(Color.WHITE)
        // Each lookup returns null when the inflated layout lacks that view, and the native view
        // is then given null for that asset.
        view.setAdChoicesView(view.findViewById(R.id.cas_native_ad_choices))
        view.setHeadlineView(view.findViewById<TextView>(R.id.cas_native_headline))
        view.setBodyView(view.findViewById<TextView>(R.id.cas_native_body))
        view.setCallToActionView(view.findViewById<Button>(R.id.cas_native_cta)?.apply {
            backgroundTintList = null // drop the theme's button tint
        })
        view.setPriceView(view.findViewById<TextView>(R.id.cas_native_price))
        view.setAdLabelView(view.findViewById<TextView>(R.id.cas_native_ad_badge))
        view.setAdvertiserView(view.findViewById<TextView>(R.id.cas_native_advertiser))
        view.setStoreView(view.findViewById<TextView>(R.id.cas_native_store))
        view.setIconView(view.findViewById<ImageView>(R.id.cas_native_icon))
        view.setMediaView(view.findViewById<CASMediaView>(R.id.cas_native_media_content))
        view.setStarRatingView(view.findViewById(R.id.cas_native_rating))
        view.setReviewCountView(view.findViewById<TextView>(R.id.cas_native_reviews))

        // In the MREC layout the media is shown whole. In the other layouts the icon becomes a
        // square as wide as the ad height in pixels, and the media is cropped to fill.
        if (mode == 2) {
            view.getMediaView()?.imageScaleType = ImageView.ScaleType.CENTER_INSIDE
        } else {
            view.getIconView()?.apply {
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                setLayoutParams(layoutParams.apply {
                    width = adSize.heightPixels(context)
                })
            }
            view.getMediaView()?.imageScaleType = ImageView.ScaleType.CENTER_CROP
        }

        // Small and banner layouts use 9 for the secondary texts. The large layout uses 17, a
        // headline of 20, and a call-to-action capped at 160 dp, rounded to pixels; at density 2.0
        // that is 320.5, which truncates to 320.
        var fontSize = 9f
        if (mode == 1) { // LARGE
            view.getHeadlineView()?.setTextSize(20f)
            fontSize = 17f
            view.getPriceView()?.setTextSize(fontSize)
            view.getBodyView()?.setTextSize(fontSize)
            view.getCallToActionView()?.apply {
                setTextSize(fontSize)
                setMaxWidth((160 * context.resources.displayMetrics.density + 0.5f).toInt())
            }
        }
        view.getAdLabelView()?.setTextSize(fontSize)
        view.getAdvertiserView()?.setTextSize(fontSize)
        view.getStoreView()?.setTextSize(fontSize)
        view.getReviewCountView()?.setTextSize(fontSize)
    }

    /**
     * The call does nothing unless ad is the one bound now. currentAd is cleared before
     * onDetachFromView, so an adapter that throws still leaves the binder unbound, and the error
     * is only logged.
     */
    fun detachAd(view: CASNativeView, ad: MediationNativeAd) {
        try {
            if (currentAd === ad) {
                currentAd = null
                ad.onDetachFromView(view, container, view)
            }
        } catch (e: Throwable) {
            Log.println(
                Log.ERROR, "CAS.AI",
                "$logTag: Detach from view error" + ThrowableFormatter.format(e, StringBuilder(": "))
            )
        }
    }

    /**
     * Call order matters: detach the previous ad, strip the click listeners left on the view and
     * its clickable views, fill the assets, then try impression tracking. Stripping the listeners
     * keeps any handler set for the previous ad off the new one.
     */
    fun bindAd(view: CASNativeView, ad: MediationNativeAd, choicesPosition: Int) {
        currentAd?.let {
            detachAd(view, it)
        }
        currentAd = ad
        if (view.hasOnClickListeners()) {
            view.setOnClickListener(null)
        }
        view.getClickableViews().forEach {
            if (it.hasOnClickListeners()) {
                it.setOnClickListener(null)
            }
        }
        // Puts the container back as the native view's child when something else holds it.
        // removeAllViewsInLayout skips the immediate relayout, so requestLayout is called
        // explicitly.
        if (container.parent !== view) {
            view.removeAllViewsInLayout()
            view.requestLayout()
            BannerViewUtils.removeFromParent(container)
            view.addView(container)
        }
        view.getHeadlineView()?.setTextOrHide(ad?.headline)
        view.getBodyView()?.setTextOrHide(ad?.body)
        view.getCallToActionView()?.setTextOrHide(ad?.callToAction)
        view.getAdvertiserView()?.setTextOrHide(ad?.advertiser)
        view.getStoreView()?.setTextOrHide(ad?.store)
        view.getPriceView()?.setTextOrHide(ad?.price)
        view.getAdLabelView()?.setTextOrHide(ad?.adLabel)
        view.getReviewCountView()?.setTextOrHide(ad?.reviewCount)

        // A default content description is set only when the layout gave none. A pending image
        // load on this view is cancelled only on the main thread, so a late load for the previous
        // ad cannot overwrite the new icon.
        view.getIconView()?.let { iconView ->
            if (iconView.contentDescription == null) {
                iconView.contentDescription = "Ads icon"
            }
            try {
                if (BackgroundExecutor.isMainThread()) {
                    ImageLoader.cancelRequest(iconView)
                }
            } catch (e: Throwable) {
                CasLog.log(
                    "Service: Failed to cancel load image",
                    ThrowableFormatter.format(e, StringBuilder(": ")), Log.ERROR, "CAS.AI"
                )
            }
            val icon = ad?.icon
            iconView.setImageDrawable(icon)
            // A drawable takes priority. Otherwise a URI other than Uri.EMPTY is loaded into the
            // view, and with neither the icon is hidden.
            if (icon != null) {
                iconView.visibility = View.VISIBLE
            } else {
                val uri = ad?.iconUri
                if (uri != null && uri != Uri.EMPTY) {
                    iconView.visibility = View.VISIBLE
                    ImageLoader.load(uri, iconView)
                } else {
                    iconView.visibility = View.GONE
                }
            }
        }

        // When the layout has no choices view, a CASChoicesView is created, registered on the
        // native view and added to the container.
        val choicesView = view.getAdChoicesView() ?: CASChoicesView(view.getContext()).also {
            view.setAdChoicesView(it)
            container.addView(it)
        }
        // Values 0, 2 and 3 choose top-left, bottom-right and bottom-left. 1 and any unknown value
        // fall back to top-right.
        choicesView.gravity = when (choicesPosition) {
            0 -> Gravity.TOP or Gravity.LEFT
            3 -> Gravity.BOTTOM or Gravity.LEFT
            2 -> Gravity.BOTTOM or Gravity.RIGHT
            else -> Gravity.TOP or Gravity.RIGHT
        }
        // The choices content is rebuilt on each bind. Visibility is set to VISIBLE only when the
        // ad supplies content; otherwise it keeps whatever state it had, and failures are only
        // logged.
        try {
            choicesView.removeAllViews()
            ad?.createAdChoicesContentView(choicesView.context)?.let { view ->
                BannerViewUtils.removeFromParent(view)
                choicesView.addView(view)
                choicesView.visibility = View.VISIBLE
            }
        } catch (e: Throwable) {
            CasLog.log(
                "Service: Create Ad Choices Content View",
                ThrowableFormatter.format(e, StringBuilder(": ")), Log.ERROR, "CAS.AI"
            )
        }

        view.getMediaView()?.let { mediaView ->
            try {
                if (ad != null) {
                    bindMediaView(mediaView, ad, view)
                } else {
                    mediaView.removeAllViews()
                }
            } catch (e: Throwable) {
                CasLog.log(
                    "Service: Create Ad Media View",
                    ThrowableFormatter.format(e, StringBuilder(": ")), Log.ERROR, "CAS.AI"
                )
            }
        }
        // This runs after media binding, so the media visibility checked here reflects what
        // bindMediaView decided. For example, a 320x50 ad with a store and visible media hides the
        // rating, while a 300x250 ad keeps it because its height is not below 250.
        var starRating = ad?.starRating
        if (ad != null) {
            val renderedSize = view.renderer.adSize
            if (renderedSize != null) {
                // a compact layout that already shows media and the advertiser or store drops the rating
                val mediaView = view.getMediaView()
                if (starRating != null
                    && renderedSize.height < 250
                    && renderedSize.width < 450
                    && (ad.advertiser != null || ad.store != null)
                    && mediaView != null && mediaView.visibility == View.VISIBLE
                ) {
                    starRating = null
                }

                // In the smallest layouts the body divider is shown only when there is body text
                // for it to separate.
                if (renderedSize.height < 50) {
                    view.findViewById<View>(R.id.cas_native_body_divider)?.let {
                        it.visibility = if (ad.body.isNullOrEmpty()) View.GONE else View.VISIBLE
                    }
                }
            }
        }
        // A RatingView takes the rating value as it is, and a RatingBar takes it as a float. Any
        // other view type only has its visibility changed.
        view.getStarRatingView()?.let { starRatingView ->
            if (starRating == null) {
                starRatingView.visibility = View.GONE
            } else {
                starRatingView.visibility = View.VISIBLE
                when (starRatingView) {
                    is RatingView -> starRatingView.rating = starRating
                    is RatingBar -> starRatingView.rating = starRating.toFloat()
                }
            }
        }
        // The flag is cleared last, so an impression can be counted only after every asset is
        // filled. A view that is not attached is tracked later through onViewAttached.
        viewTracked = false
        if (view.isAttachedToWindow) {
            trackImpression(view)
        }
    }

    /**
     * Run from onViewAttached after a delay of 2000, on a task scheduled through
     * BackgroundExecutor.
     */
    private companion object {
        fun markSelected(view: CASNativeView) {
            view.isSelected = true
        }
    }
}
