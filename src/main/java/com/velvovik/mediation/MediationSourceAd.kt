package com.velvovik.mediation

import com.velvovik.mediation.core.MediationBaseAd

/**
 * An ad that a network delivers for one instance and that is shown once.
 */
abstract class MediationSourceAd @JvmOverloads constructor(sourceId: Int = 0, unitId: String = "") :
    MediationBaseAd(sourceId, unitId) {

    private var pending = false

    /** While pending, the ad waits for the network to confirm its impression. */
    fun setPending(value: Boolean) {
        pending = value
    }

    fun isPending(): Boolean = pending

    /** The network confirmed the impression. */
    fun completeImpression() {
        pending = false
        listener?.onAdImpression(this)
    }
}
