/*
 * Extras about loaded content together with its mediation name, network and fixed unit label.
 */
package com.velvovik.internal.content

import com.velvovik.internal.mediation.AdNetwork
import java.util.HashMap

class ContentInfo(
    extras: HashMap<String, Any>?,
    private val unitLabel: String,
    val mediation: String,
    val source: AdNetwork
) : AdExtras(extras) {

    override fun getUnitLabel(): String {
        return unitLabel
    }
}
