/*
 * Holds the request state of one screen ad unit: its show listener, an enable switch that falls
 * back to the global settings flag, and the global mute setting. A loaded FullscreenAd is
 * forwarded to onContentLoaded, while progress and paid-value callbacks are dropped.
 */
package com.velvovik.internal.content.screen

import ads.AdShowListener
import ads.AdPaidValue
import com.velvovik.internal.content.ContentAdRequest
import com.velvovik.mediation.core.FullscreenAdRequest
import com.velvovik.mediation.core.SwitchableRequest
import com.velvovik.mediation.core.MainThreadAdLoader
import com.velvovik.mediation.core.FullscreenAd
import com.velvovik.mediation.core.MediationRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.internal.services.ServiceLocator
import settings.CasSettingsHolder

class ScreenAdImpl(format: AdFormat, casId: String) : ContentAdRequest(format, casId), FullscreenAdRequest, SwitchableRequest, MainThreadAdLoader {

    var listener: AdShowListener? = null

    /**
     * Null means no local choice, so isEnabled follows CasSettingsHolder until setEnabled is
     * called.
     */
    private var enabled: Boolean? = null

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun isEnabled(): Boolean {
        return enabled ?: CasSettingsHolder.settings.isEnabled
    }

    /**
     * Copies only the enable override, null included, from another ScreenAdImpl; other request
     * types change nothing.
     */
    override fun bindState(request: MediationRequest) {
        if (request is ScreenAdImpl) {
            enabled = request.enabled
        }
    }

    override fun isMuted(): Boolean = ServiceLocator.adSettings.isMutedAdSounds

    override fun onAdLoaded(ad: FullscreenAd) {
        onContentLoaded(null, ad)
    }

    override fun onProgress(progress: Int) {
        // ignored
    }

    override fun onValue(value: AdPaidValue) {
        // ignored
    }
}
