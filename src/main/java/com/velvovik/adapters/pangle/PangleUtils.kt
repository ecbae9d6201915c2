/*
 * Pangle helpers: mapping SDK error codes to AdError values, choosing a Pangle banner size from a
 * banner request, and forwarding a user data parameter to the SDK configuration.
 */
package com.velvovik.adapters.pangle

import ads.AdError
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.velvovik.mediation.core.BannerRequest
import com.velvovik.mediation.core.MediationRequest

fun toAdError(code: Int, message: String?): AdError {
    // Codes 40000 through 40034 keep the SDK message under code 10. Unlisted codes keep the
    // message with the code appended; for example, code 5 with message "bad" gives "bad Code: 5".
    return when (code) {
        10000 -> AdError.NOT_INITIALIZED
        -2 -> AdError.NO_CONNECTION
        601, 602 -> AdError.NO_CONNECTION

        20001 -> AdError.NO_FILL // No AD Filled
        -16 -> AdError.NO_FILL
        -11 -> AdError.EXPIRED
        in 40000..40034 -> AdError(10, message)
        else -> AdError(0, message + " Code: " + code)
    }
}

fun BannerRequest.createBannerSize(): PAGBannerSize {
    val adaptiveSize = getBannerSize()
    // An adaptive size that is not inline gives an anchored adaptive size for the current
    // orientation at the requested width.
    if (adaptiveSize.isAdaptive && !adaptiveSize.isInline) {
        return PAGBannerSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
            getContext(),
            adaptiveSize.width
        )
    }

    // Inline sizes use the requested width and maximum height. Because this check comes second,
    // every inline size ends here, whether or not it is also adaptive.
    if (adaptiveSize.isInline) {
        return PAGBannerSize.getInlineAdaptiveBannerAdSize(
            adaptiveSize.width,
            adaptiveSize.maxHeight
        )
    }

    // Size id 1 gives 728 by 90, id 2 gives 300 by 250, and any other id falls back to 320 by 50.
    return when (getSizeId()) {
        1 -> PAGBannerSize.BANNER_W_728_H_90
        2 -> PAGBannerSize.BANNER_W_300_H_250
        else -> PAGBannerSize.BANNER_W_320_H_50
    }
}

fun MediationRequest.applyUserData() {
    // When present, the parameter value is passed to the SDK as a string. When it is absent, the
    // SDK user data is left as it was.
    val userData = getParameter("pag_config_user_data")
    if (userData != null) {
        PAGConfig.setUserData(userData.toString())
    }
}
