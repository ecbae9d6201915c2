/*
 * Helpers that fill native ad asset views. They hide empty text views, show a labelled placeholder
 * in layout-editor previews, and build a CASMediaView's content from an ad. bindMediaView clears
 * the media view on each call and then decides its visibility from the rendered ad size and from
 * whether the ad supplies a media content view.
 */
package com.velvovik.internal.content.nativead

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.velvovik.internal.BannerViewUtils
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.MediationNativeAd
import com.velvovik.sdk.nativead.CASMediaView
import com.velvovik.sdk.nativead.CASNativeView
import com.velvovik.sdk.nativead.NativeAdViewBase

/**
 * The click listener is removed so the ad's renderer can attach its own. Null and empty text both
 * hide the view.
 */
internal fun TextView.setTextOrHide(text: String?) {
    if (hasOnClickListeners()) {
        setOnClickListener(null)
    }
    this.text = text
    visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
}

/**
 * Does something only when the view is drawn by a layout editor, where isInEditMode is true.
 */
internal fun showEditModePlaceholder(view: CASMediaView, context: Context) {
    if (view.isInEditMode) {
        TextView(context).apply {
            setBackgroundColor(Color.rgb(0, 196, 147))
            setTextColor(Color.BLACK)
            text = "CAS Media View"
            gravity = Gravity.CENTER
        }.let {
            view.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }
}

internal fun bindMediaView(view: CASMediaView, ad: MediationNativeAd, adView: NativeAdViewBase) {
    view.removeAllViews()

    // When the rendered height is below the ad's required media height, the media view is hidden
    // before any content is created. Above a height of 300, a cropping view fills the width and
    // any other scale type wraps its content.
    if (adView is CASNativeView) {
        adView.renderer.adSize?.let {
            val heightRequired = ad.mediaContentHeightRequired
            if (it.height < heightRequired) {
                view.visibility = View.GONE
                return
            }
            if (it.height > 300) {
                view.layoutParams?.let { params ->
                    params.width = if (view.imageScaleType == ImageView.ScaleType.CENTER_CROP) {
                        ViewGroup.LayoutParams.MATCH_PARENT
                    } else {
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                    view.layoutParams = params
                }
            }
        }
    }

    val mediaContentView = ad.createMediaContentView(view.context)
    // Without content the media view stays hidden, and the missing view is logged only in debug
    // mode when the ad still has a listener.
    if (mediaContentView == null) {
        view.visibility = View.GONE
        if (ServiceLocator.isDebugMode()) {
            ad.listener?.let {
                Log.i("CAS.AI", "${it.logTag}: MediaContentView is null")
            }
        }
        return
    }
    BannerViewUtils.removeFromParent(mediaContentView)
    // A ratio of 0 counts as unknown and becomes 16:9, about 1.78.
    view.aspectRatio = ad.mediaContentAspectRatio.let {
        if (it == 0f) {
            16f / 9f
        } else {
            it
        }
    }
    // Image content takes the scale type that applyAdSize chose for this layout.
    if (mediaContentView is ImageView) {
        mediaContentView.scaleType = view.imageScaleType
    }
    view.addView(
        mediaContentView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
    )

    view.visibility = View.VISIBLE
}
