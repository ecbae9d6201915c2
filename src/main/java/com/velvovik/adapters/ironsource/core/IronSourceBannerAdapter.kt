/*
 * Loads an IronSource banner into a ContextBannerLayout and hands that layout out as the banner
 * view. load picks the SDK size from the request, starts loading and keeps the layout. createView
 * must come after load, because it returns the stored layout and registers for impression data.
 * destroy tears down the SDK banner and drops the layout.
 */
package com.velvovik.adapters.ironsource.core

import android.view.View
import android.widget.FrameLayout
import com.velvovik.adapters.ironsource.ContextBannerLayout
import com.velvovik.mediation.api.AdEventListener
import com.velvovik.mediation.core.BannerRequest
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationRequest
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.ISContainerParams
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener
import com.unity3d.mediation.LevelPlay

internal class IronSourceBannerAdapter : IronSourceAdapterBase(), MediationBannerAd,
    LevelPlayBannerListener {
    private var bannerLayout: ContextBannerLayout? = null

    override fun load(request: MediationRequest) {
        this.request = request
        val bannerRequest = request.asBannerRequest()
        // Size id 1 maps to LARGE, 2 to RECTANGLE, and any other value to BANNER.
        val size = when (bannerRequest.getSizeId()) {
            1 -> ISBannerSize.LARGE
            2 -> ISBannerSize.RECTANGLE
            else -> ISBannerSize.BANNER
        }
        // Adaptive banners take their container size from the requested width and height. Fixed
        // banners use the chosen size's own width and height.
        if (bannerRequest.getBannerSize().isAdaptive) {
            size.isAdaptive = true
            size.setContainerParams(ISContainerParams(
                    bannerRequest.getBannerSize().width, bannerRequest.getBannerSize().height))
        } else {
            size.isAdaptive = false
            size.setContainerParams(ISContainerParams(size.width, size.height))
        }
        val layoutParams = if (bannerRequest.getBannerSize().isAdaptive) bannerRequest.getDefaultLayoutParams() else bannerRequest.getLayoutParams()
        val layout = ContextBannerLayout(request.getContextService()).apply {
            setBannerSize(size)
            setLevelPlayBannerListener(this@IronSourceBannerAdapter)
            this.layoutParams = FrameLayout.LayoutParams(layoutParams.width, layoutParams.height)
        }
        IronSource.loadBanner(layout)
        bannerLayout = layout
    }

    override fun createView(request: BannerRequest, listener: AdEventListener): View {
        // The impression listener is registered only when the view is handed out; destroy removes
        // it.
        LevelPlay.addImpressionDataListener(this)
        return bannerLayout!!
    }

    override fun destroy() {
        super.destroy()
        // The listener is removed here whether or not the ad was shown, since the base removes it
        // only for shown ads.
        LevelPlay.removeImpressionDataListener(this)
        val bannerLayout = bannerLayout
        if (bannerLayout != null) {
            if (!bannerLayout.isDestroyed) {
                IronSource.destroyBanner(bannerLayout)
            }
            this.bannerLayout = null
        }
    }
    
    override fun onAdLoaded(adInfo: AdInfo) {
        onAdReady(adInfo)
    }

    /**
     * This runs only while a request is pending, and super clears it, so later loaded callbacks do
     * nothing. The request hears of the load only when the layout has no parent yet.
     */
    override fun onAdReady(adInfo: AdInfo?) {
        val bannerRequest = request?.asBannerRequest()
        if (bannerRequest != null) {
            super.onAdReady(adInfo)
            if (bannerLayout?.parent == null) {
                bannerRequest.onAdLoaded(this)
            }
        }
    }

    override fun onAdLeftApplication(adInfo: AdInfo?) {
    }
    
    override fun onAdScreenDismissed(adInfo: AdInfo?) {
    }

    override fun onAdScreenPresented(adInfo: AdInfo?) {
    }
}
