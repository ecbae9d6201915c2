/*
 * Base for native ads that a network fills with text, image and rating assets. A view binder reads
 * these fields and calls the open hooks to get media and ad-choices views and to attach or detach
 * the ad. Every hook does nothing by default, so a subclass overrides only what its network
 * supports.
 */
package com.velvovik.mediation

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.velvovik.mediation.api.AdEventListener
import com.velvovik.mediation.core.MediationBaseAd
import com.velvovik.sdk.nativead.NativeAdViewBase

/**
 * A loaded native ad: its assets, and the hooks for rendering it in a NativeAdViewBase.
 */
abstract class MediationNativeAd @JvmOverloads constructor(sourceId: Int = 33, unitId: String = "") :
    MediationBaseAd(sourceId, unitId) {

    var headline: String? = null
    var body: String? = null
    var callToAction: String? = null
    var advertiser: String? = null
    var store: String? = null
    var price: String? = null
    var adLabel: String? = null
    var reviewCount: String? = null
    var icon: Drawable? = null
    var iconUri: Uri? = null
    var starRating: Double? = null
    var mediaImage: Drawable? = null
    var mediaImageUri: Uri? = null
    var hasMediaContent = false
    var hasVideoContent = false
    var mediaContentAspectRatio = 0f
    /** The least height, px, the media needs; it is hidden in smaller views. */
    var mediaContentHeightRequired = 0

    /**
     * Null, the default, means the ad supplies no media view of its own.
     */
    open fun createMediaContentView(context: Context): View? = null

    open fun createAdChoicesContentView(context: Context): View? = null

    /** The binder attached the ad's views: view is the ad view, container the frame inside it. */
    open fun onRenderedInView(view: ViewGroup, container: ViewGroup, adView: NativeAdViewBase, listener: AdEventListener) {
    }

    /**
     * Counterpart of onRenderedInView, called with the same kind of view and container; the
     * default does nothing.
     */
    open fun onDetachFromView(view: ViewGroup, container: ViewGroup, adView: NativeAdViewBase) {
    }
}
