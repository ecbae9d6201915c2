/*
 * Base for native ad views that keeps a slot for each asset view. A layout or the app fills the
 * slots with the setters, and the ad's binding code reads them back with the getters. All slots
 * start null and stay null unless set. getClickableViews builds its list from the set slots on
 * each call, so changing a slot changes which views take clicks.
 */
package com.velvovik.sdk.nativead

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

/**
 * A view that shows a native ad: it knows the views of each asset, which the ad fills.
 */
abstract class NativeAdViewBase @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Each slot only holds a reference. Setting one does not add the view to this layout.
     */
    private var headlineView: TextView? = null
    private var bodyView: TextView? = null
    /**
     * The call to action must be a Button, unlike the text assets.
     */
    private var callToActionView: Button? = null
    /**
     * The price, ad label, star rating, review count and ad choices slots are left out of
     * getClickableViews.
     */
    private var priceView: TextView? = null
    private var adLabelView: TextView? = null
    private var advertiserView: TextView? = null
    private var storeView: TextView? = null
    private var iconView: ImageView? = null
    private var mediaView: CASMediaView? = null
    /**
     * Typed as a plain View, so any rating widget fits, for example RatingView.
     */
    private var starRatingView: View? = null
    private var reviewCountView: TextView? = null
    private var adChoicesView: CASChoicesView? = null

    /**
     * Plain accessors with no validation. Passing null to a setter clears its slot.
     */
    fun getHeadlineView(): TextView? = headlineView
    fun setHeadlineView(view: TextView?) { headlineView = view }
    fun getBodyView(): TextView? = bodyView
    fun setBodyView(view: TextView?) { bodyView = view }
    fun getCallToActionView(): Button? = callToActionView
    fun setCallToActionView(view: Button?) { callToActionView = view }
    fun getPriceView(): TextView? = priceView
    fun setPriceView(view: TextView?) { priceView = view }
    fun getAdLabelView(): TextView? = adLabelView
    fun setAdLabelView(view: TextView?) { adLabelView = view }
    fun getAdvertiserView(): TextView? = advertiserView
    fun setAdvertiserView(view: TextView?) { advertiserView = view }
    fun getStoreView(): TextView? = storeView
    fun setStoreView(view: TextView?) { storeView = view }
    fun getIconView(): ImageView? = iconView
    fun setIconView(view: ImageView?) { iconView = view }
    fun getMediaView(): CASMediaView? = mediaView
    fun setMediaView(view: CASMediaView?) { mediaView = view }
    fun getStarRatingView(): View? = starRatingView
    fun setStarRatingView(view: View?) { starRatingView = view }
    fun getReviewCountView(): TextView? = reviewCountView
    fun setReviewCountView(view: TextView?) { reviewCountView = view }
    fun getAdChoicesView(): CASChoicesView? = adChoicesView
    fun setAdChoicesView(view: CASChoicesView?) { adChoicesView = view }

    /** The asset views that take the ad's clicks. */
    fun getClickableViews(): List<View> = listOfNotNull(
        headlineView, bodyView, callToActionView, iconView, mediaView, advertiserView, storeView
    )
}
