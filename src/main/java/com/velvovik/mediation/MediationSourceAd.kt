package com.velvovik.mediation

import com.velvovik.mediation.core.MediationBaseAd

/**
 * An ad that a network delivers for one instance and that is shown once.
 */
abstract class MediationSourceAd @JvmOverloads constructor(sourceId: Int = 0, unitId: String = "") :
    MediationBaseAd(sourceId, unitId) {

    var isPending = false

    fun setPending() {
        isPending = true
    }

    /** The network confirmed the impression. */
    fun completeImpression() {
        isPending = false
        listener?.onAdImpression(this)
    }
}
