/*
 * Holds the main adapter's config and per-format core unit lists; lock guards the updates that
 * touch both.
 */
package com.velvovik.internal.main

import com.velvovik.internal.mediation.MediationUnit
import com.velvovik.sdk.AdFormat

/**
 * The main adapter's mediation config and, per format, the core units still to try.
 */
class MainAdAdapterState {

    val lock = Any()

    /**
     * Starts as a config with no units, rates or settings until initAds replaces it.
     */
    @Volatile
    var config = MainConfig(emptyList(), arrayOfNulls(MainConfig.FORMATS), arrayOfNulls(34), HashMap())

    /** Core units of each format, collected on first use; null until then. */
    val coreUnits = arrayOfNulls<ArrayList<MediationUnit>>(MainConfig.FORMATS)

    /** Drops a core unit whose adapter is missing, so the next one is tried. */
    fun skipUnit(format: AdFormat, unit: MediationUnit) {
        synchronized(lock) {
            // A format whose list is still null is left alone; remove drops the first entry equal
            // to the unit.
            coreUnits[format.index]?.remove(unit)
        }
    }
}
