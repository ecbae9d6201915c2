/*
 * Holds the size state of a banner or native content request: an AdSize, a numeric size id derived
 * from it, and an ad format kept in step with both. Size changes go through setBannerSize,
 * bindContentCallback copies the size from another banner request, and isCompatible matches
 * requests on equal size.
 */
package com.velvovik.internal.content.banner

import ads.AdSize
import android.view.ViewGroup
import com.velvovik.internal.BannerViewUtils
import com.velvovik.internal.content.ContentAdRequest
import com.velvovik.internal.content.nativead.NativeAdBase
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.BannerRequest
import com.velvovik.mediation.core.MediationRequest
import com.velvovik.sdk.AdFormat

internal open class BannerAdRequest(
    format: AdFormat,
    casId: String
) : NativeAdBase(format, casId), BannerRequest {

    /**
     * Size id: 0 banner, 1 leaderboard, 2 medium rectangle, 3 any other size.
     */
    @JvmField
    var sizeId: Int

    @JvmField
    var bannerSize: AdSize

    final override fun setBannerSize(value: AdSize) {
        // An equal size is a no-op, so id and format change only on a real change. Example: a
        // BANNER request given MEDIUM_RECTANGLE gets sizeId 2 and, unless that size is inline,
        // format MEDIUM_RECTANGLE; a NATIVE request keeps NATIVE whatever the size.
        if (bannerSize != value) {
            bannerSize = value
            sizeId = when (value) {
                AdSize.BANNER -> 0
                AdSize.LEADERBOARD -> 1
                AdSize.MEDIUM_RECTANGLE -> 2
                else -> 3
            }
            if (format != AdFormat.NATIVE) {
                format = when {
                    value.isInline -> AdFormat.INLINE_BANNER
                    sizeId == 2 -> AdFormat.MEDIUM_RECTANGLE
                    else -> AdFormat.BANNER
                }
            }
        }
    }

    init {
        // Native and medium rectangle formats start at the medium rectangle size with id 2; every
        // other format starts as a standard banner with id 0.
        if (format == AdFormat.MEDIUM_RECTANGLE || format == AdFormat.NATIVE) {
            sizeId = 2
            bannerSize = AdSize.MEDIUM_RECTANGLE
        } else {
            sizeId = 0
            bannerSize = AdSize.BANNER
        }
    }

    final override fun onAdLoaded(ad: MediationBannerAd) {
        onContentLoaded(null, ad)
    }

    final override fun getLayoutParams(): ViewGroup.LayoutParams =
        BannerViewUtils.layoutParams(bannerSize, getContext(), sizeId)

    final override fun getDefaultLayoutParams(): ViewGroup.LayoutParams =
        BannerViewUtils.defaultLayoutParams(bannerSize, getContext())

    final override fun getSizeId() = sizeId

    final override fun bindContentCallback(request: MediationRequest) {
        // The bound request's size and id are then copied directly, not through setBannerSize, so
        // format is left as it was.
        super<NativeAdBase>.bindContentCallback(request)
        if (request is BannerRequest) {
            bannerSize = request.getBannerSize()
            sizeId = request.getSizeId()
        }
    }

    final override fun isCompatible(request: ContentAdRequest): Boolean {
        // Only banner requests with an equal AdSize match; sizeId and format are not compared.
        return request is BannerRequest
                && request.getBannerSize() == bannerSize
    }

    final override fun getBannerSize() = bannerSize
}
