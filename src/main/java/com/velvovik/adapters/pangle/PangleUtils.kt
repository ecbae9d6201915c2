package com.velvovik.adapters.pangle

import ads.AdError2
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.velvovik.mediation.core.BannerRequest
import com.velvovik.mediation.core.MediationBaseRequest

/**
 * Codes 40000..40034 keep the SDK message with code 10. Unknown codes append the code, for example
 * code 7 with "x" gives "x Code: 7", and a null message gives "null Code: 7".
 */
fun toAdError(code: Int, message: String?): AdError2 {
    return when (code) {
        10000 -> AdError2.NOT_INITIALIZED
        -2 -> AdError2.NO_CONNECTION
        601, 602 -> AdError2.NO_CONNECTION

        20001 -> AdError2.NO_FILL // No AD Filled
        -16 -> AdError2.NO_FILL
        -11 -> AdError2.EXPIRED
        in 40000..40034 -> AdError2(10, message)
        else -> AdError2(0, message + " Code: " + code)
    }
}

fun BannerRequest.createBannerSize(): PAGBannerSize {
    val adaptiveSize = this.adaptiveSize
    // Anchored adaptive takes precedence over inline adaptive.
    if (adaptiveSize.isCurrentOrientationAdaptive) {
        return PAGBannerSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
            context,
            adaptiveSize.width
        )
    }

    if (adaptiveSize.isInlineAdaptive) {
        return PAGBannerSize.getInlineAdaptiveBannerAdSize(
            adaptiveSize.width,
            adaptiveSize.maxHeight
        )
    }

    // bannerType 1 gives 728x90, 2 gives 300x250 and any other value gives 320x50.
    return when (bannerType) {
        1 -> PAGBannerSize.BANNER_W_728_H_90
        2 -> PAGBannerSize.BANNER_W_300_H_250
        else -> PAGBannerSize.BANNER_W_320_H_50
    }
}

fun MediationBaseRequest.applyUserData() {
    val userData = getParameter("pag_config_user_data")
    if (userData != null) {
        // Set on the global PAGConfig, so it applies beyond this request.
        PAGConfig.setUserData(userData.toString())
    }
}
