/*
 * Loads a Google native ad through AdLoader and passes the result to the request for rendering.
 * load stores the request and sets AdChoices placement and start-muted options for native
 * requests. It asks for multiple images for banner requests with size id 2. It then registers this
 * object for both the native ad and ad events.
 */
package com.velvovik.adapters.google

import com.velvovik.mediation.core.BannerRequest
import com.velvovik.mediation.core.MediationRequest
import com.velvovik.mediation.core.NativeAdRequest
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

internal class NativeLoader : GoogleAdListener(), NativeAd.OnNativeAdLoadedListener {

    override fun load(request: MediationRequest) {
        setRequest(request)

        val adOptions = NativeAdOptions.Builder()
        val videoOptions = VideoOptions.Builder()
        (request as? NativeAdRequest)?.let {
            adOptions.setAdChoicesPlacement(it.getChoicesPosition())
            videoOptions.setStartMuted(it.isMuted())
        }
        (request as? BannerRequest)?.let {
            adOptions.setRequestMultipleImages(it.getSizeId() == 2)
        }

        AdLoader.Builder(request.getContext(), request.unitId)
            .withNativeAdOptions(
                adOptions
                    .setVideoOptions(videoOptions.build())
                    .build()
            )
            .forNativeAd(this)
            .withAdListener(this)
            .build()
            .loadAd(buildRequest(request, request.format))
    }

    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        // Returns if the request was already cleared, for example by an earlier load failure.
        // setAd clears it again before render.
        val nativeRequest = getRequest()?.asNativeRequest() ?: return
        val ad = NativeAdWrapper(nativeAd, nativeRequest.unitId)
        setAd(ad)
        nativeRequest.render(ad)
    }
}
