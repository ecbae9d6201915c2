/*
 * Banner layout for the IronSource SDK that answers getActivity from its ContextService and can
 * make getGlobalVisibleRect fail on demand through its flag.
 */
package com.velvovik.adapters.ironsource

import android.app.Activity
import android.graphics.Point
import android.graphics.Rect
import com.velvovik.mediation.ContextService
import com.ironsource.mediationsdk.IronSourceBannerLayout

class ContextBannerLayout(private val contextService: ContextService)
    : IronSourceBannerLayout(contextService.context) {

    // While set, the layout reports that it is not visible on screen.
    var flagToDisableAutoRefreshByISMediation = false

    override fun getActivity(): Activity? {
        return contextService.activity
    }

    override fun getGlobalVisibleRect(r: Rect?, globalOffset: Point?): Boolean {
        return if (flagToDisableAutoRefreshByISMediation) {
            false
        } else super.getGlobalVisibleRect(r, globalOffset)
    }

    /**
     * Copies are built as another ContextBannerLayout on the same context service, with the banner
     * size and placement name carried over.
     */
    override fun b(): IronSourceBannerLayout {
        val layout = ContextBannerLayout(contextService)
        layout.setBannerSize(size)
        layout.placementName = placementName
        return layout
    }

}
