/*
 * Adapter object with fixed version strings whose config holds an error from creation, whose
 * activity class lookup always throws, and whose ad initialization does nothing.
 */
package com.velvovik.internal.mediation

import ads.AdError
import com.velvovik.mediation.core.AdapterInitRequest
import com.velvovik.mediation.core.SdkVersionInfo

internal object InvalidAdapter : SdkVersionInfo() {
    override fun getSDKVersion(): String = "1.0.0"

    override val adapterVersion: String = "1.0.0.0"

    override val activityClass: Class<*>
        get() = throw ClassNotFoundException()

    init {
        config.error = AdError(0, "Adapter is not valid")
    }

    override fun initAds(request: AdapterInitRequest) {
    }
}
