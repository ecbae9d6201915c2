/*
 * Base for per-network ad content that holds a network id, an adapter id and a volatile load
 * state, and looks up parameters in its own map before its mediation unit's. applySettings
 * consumes this network's config slot from MainConfig, picks a mediation unit if none is set, then
 * derives adapterId from network-specific keys. initHybridFlow reads "hybrid_flow" with a
 * per-network default.
 */
package com.velvovik.internal.mediation

import ads.AdError
import com.velvovik.internal.JsonUtils
import com.velvovik.internal.content.AdUnitIterator
import com.velvovik.internal.content.CasAdContent
import com.velvovik.internal.main.MainConfig
import org.json.JSONObject

abstract class AdapterUnit : CasAdContent("") {
    /**
     * logTag treats 33 as the main unit rather than a network adapter.
     */
    var networkId: Int = 33
    var adapterId: String = ""

    @Volatile
    var state: Int = 1
    var error: AdError? = null

    private var hybridFlowEnabled = true

    override val logTag: String
        get() {
            val network = if (networkId == 33) "Main"
            else AdapterRegistry.getById(networkId).name + "Adapter"
            // State 10: the adapter is initializing
            return network + if (state == 10) " > Initialization" else ""
        }

    override fun getParameter(key: String): Any? {
        // Keys set on this unit shadow those of mediationUnit.
        return super.getParameter(key) ?: mediationUnit?.getParameter(key)
    }

    fun initHybridFlow() {
        // Once false, later calls never re-read the setting; with no "hybrid_flow" value, network
        // 3 keeps it on and network 2 turns it off.
        if (hybridFlowEnabled)
            hybridFlowEnabled = getInt(
                "hybrid_flow", when (networkId) {
                    0, 1, 3, 19, 24, 10, 11, 14, 15 -> 1
                    else -> 0
                }
            ) == 1
    }

    fun applySettings(
        config: MainConfig?,
        defaultUnit: MediationUnit?
    ) {
        // The bounds check skips ids beyond configs, and nulling the slot means a later call for
        // the same id finds nothing to apply.
        if (config != null && networkId < config.configs.size) {
            config.configs[networkId]?.let {
                synchronized(lock) {
                    parameters = JsonUtils.toMap(it)
                }
                config.configs[networkId] = null
            }
        }
        // defaultUnit is preferred, then the first unit from the iterator, else null.
        if (mediationUnit == null)
            mediationUnit = defaultUnit
                ?: AdUnitIterator(config, networkId).let { if (it.hasNext()) it.next() else null }

        if (adapterId.isEmpty()) {
            adapterId = when (networkId) {
                0 -> config?.defaultId
                1 -> getString("ApplicationID")
                4 -> getString("GameID")
                5 -> config?.bundleId
                10 -> getString("AccountID")
                else -> null
            } ?: getString("appid").orEmpty()
        }
    }
}
