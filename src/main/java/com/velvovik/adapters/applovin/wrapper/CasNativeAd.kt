/*
 * A MaxNativeAd built from a mediation native ad and holding it as casNative. It asks for view
 * preparation on the main thread, marks its container as not clickable, and reports preparation as
 * done without registering any views.
 */
package com.velvovik.adapters.applovin.wrapper

import android.view.View
import android.view.ViewGroup
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.velvovik.mediation.MediationNativeAd

internal class CasNativeAd(
    val casNative: MediationNativeAd,
    builder: MaxNativeAd.Builder
) : MaxNativeAd(builder) {

    override fun shouldPrepareViewForInteractionOnMainThread() = true

    override fun isContainerClickable() = false

    override fun prepareForInteraction(clickableViews: MutableList<View>?, container: ViewGroup?) = true
}
