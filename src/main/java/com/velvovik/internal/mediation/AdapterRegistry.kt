/*
 * Maps network ids and names to AdNetwork entries stored in AdNetwork.adapters, a list indexed by
 * id whose gaps hold null, with AdNetwork.fallback answering unknown ids. fromJson finds or
 * registers an entry under AdNetwork.lock, and disableAdapters replaces an entry's adapter with
 * InvalidAdapter under the same lock.
 */
package com.velvovik.internal.mediation

import android.util.Log
import settings.CasSettingsHolder
import org.json.JSONObject

internal object AdapterRegistry {

    fun getDefault() = AdNetwork.fallback

    fun getById(networkId: Int): AdNetwork {
        // getOrNull also yields null for negative or out-of-range ids, so id 99 with 5 slots
        // returns the fallback.
        return AdNetwork.adapters.getOrNull(networkId) ?: AdNetwork.fallback
    }

    fun getByName(networkName: String): AdNetwork? {
        // Skips null slots; if names repeat, the lowest index wins.
        for (i in AdNetwork.adapters.indices) {
            val adapter = AdNetwork.adapters[i] ?: continue
            if (adapter.name == networkName) return adapter
        }
        return null
    }

    fun fromJson(json: JSONObject): AdNetwork {
        // -1 when "id" is absent or not numeric.
        val networkId = json.optInt("id", -1)
        synchronized(AdNetwork.lock) {
            AdNetwork.adapters.getOrNull(networkId)?.let {
                return it
            }
            val networkName = json.opt("net")?.toString()
            // Name lookup is used only when no id was given.
            if (networkId < 0 && networkName != null) {
                getByName(networkName)?.let { return it }
            }

            // The unresolved network becomes a new entry, named "Custom" when "net" is missing.
            val debugInfo =
                if (networkName == "AdMob") AdNetwork(30, networkId, "DSPExchange")
                else AdNetwork(32, networkId, networkName ?: "Custom")
            val adapters = AdNetwork.adapters
            // A missing id is not registered. Pads the list with nulls so that the index networkId
            // exists.
            if (networkId < 0) return debugInfo
            while (adapters.size <= networkId) adapters.add(null)
            // Example: id 7 with 5 slots adds nulls at 5, 6 and 7, then fills slot 7.
            adapters[networkId] = debugInfo
            return debugInfo
        }
    }

    fun getEnabledMask(): String {
        return String(CharArray(AdNetwork.adapters.size) {
            // Null slots read as '0', so [enabled, null, disabled] gives "100".
            if (AdNetwork.adapters[it]?.isEnabled() == true) '1' else '0'
        })
    }

    fun disableAdapters(classNames: List<String>, disabledBy: String) {
        synchronized(AdNetwork.lock) {
            for (i in classNames.indices) {
                // Unknown names are ignored, and a disabled entry keeps its slot, so it can still
                // be found by name.
                getByName(classNames[i])?.let {
                    if (CasSettingsHolder.settings.debugMode)
                        Log.println(
                            Log.DEBUG,
                            "CAS.AI",
                            "Service: " + it.name + " Adapter disabled by " + disabledBy
                        )
                    it.adapter = InvalidAdapter
                }
            }
        }
    }

}
