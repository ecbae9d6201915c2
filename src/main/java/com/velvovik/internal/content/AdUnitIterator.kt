/*
 * Iterates the units of a MainConfig that use the given network id and have a positive score in at
 * least one rate row. Each match is found one step ahead, so hasNext is just a null check; a null
 * config yields nothing.
 */
package com.velvovik.internal.content

import com.velvovik.internal.main.MainConfig
import com.velvovik.internal.mediation.MediationUnit

class AdUnitIterator(
    private val source: MainConfig?,
    private val type: Int
) : Iterator<MediationUnit> {

    private var index = 0
    private var nextUnit: MediationUnit? = null

    init {
        advance()
    }

    private fun advance() {
        nextUnit = null
        val group = source ?: return
        while (index < group.units.size) {
            val i = index++
            val unit = group.units[i]
            // Example: type 1, units A(1), B(2), C(1), rows [[0,2,0],[0,0,3]]: A has no positive
            // score, B has the wrong network, C qualifies through the second row.
            if (unit.network.id != type) continue
            var isActive = false
            for (scores in group.unitRates) {
                // getOrNull skips null rows and rows shorter than the unit list.
                val score = scores?.getOrNull(i)
                if (score != null && score > 0f) {
                    // Stop at the first score greater than 0.
                    isActive = true
                    break
                }
            }
            if (!isActive) continue

            nextUnit = unit
            break
        }
    }

    override fun hasNext(): Boolean = nextUnit != null

    override fun next(): MediationUnit {
        // Calling next when hasNext is false throws through the non-null assertion.
        val unit = nextUnit!!
        advance()
        return unit
    }
}
