/*
 * Holds a native ad request's two display options, the ad choices corner and whether media starts
 * muted, and passes a rendered MediationNativeAd on to onContentLoaded. bindContentCallback copies
 * these options from another request. A NativeAdRequest supplies both options, and a
 * MediaAdOptions supplies only the muted flag.
 */
package com.velvovik.internal.content.nativead

import com.velvovik.internal.content.ContentAdRequest
import com.velvovik.mediation.MediationNativeAd
import com.velvovik.mediation.core.MediaAdOptions
import com.velvovik.mediation.core.MediationRequest
import com.velvovik.mediation.core.NativeAdRequest
import com.velvovik.sdk.AdFormat

internal abstract class NativeAdBase(format: AdFormat, casId: String) :
    ContentAdRequest(format, casId), NativeAdRequest {

    // 1 places the ad choices in the top right corner
    @JvmField
    var choicesPosition = 1
    @JvmField
    var muted: Boolean = true

    /**
     * The first argument to onContentLoaded is always null here. The method is final, so every
     * subclass delivers a loaded ad the same way.
     */
    final override fun render(ad: MediationNativeAd) = onContentLoaded(null, ad)

    override fun bindContentCallback(request: MediationRequest) {
        // NativeAdRequest is checked first, so a request that implements both interfaces supplies
        // both values. A request that implements neither leaves the current values as they are.
        if (request is NativeAdRequest) {
            choicesPosition = request.getChoicesPosition()
            muted = request.isMuted()
        } else if (request is MediaAdOptions) {
            muted = request.isMuted()
        }
    }

    final override fun getChoicesPosition(): Int = choicesPosition

    final override fun isMuted(): Boolean = muted

    final override fun setChoicesPosition(position: Int) {
        choicesPosition = position
    }

    final override fun setMuted(mute: Boolean) {
        muted = mute
    }

}
