/*
 * Describes one mediated ad source: its network, an optional label, a raw settings string and a
 * level, built directly or from a JSON object. The identifier is the network name, followed by an
 * underscore and the label when a label is set, and it also serves as toString. loadParameters
 * turns the settings string into the parameters map.
 */
package com.velvovik.internal.mediation

import android.util.Log

import com.velvovik.internal.JsonUtils
import com.velvovik.internal.ThrowableFormatter
import com.velvovik.internal.content.AdExtras
import com.velvovik.mediation.AdSourceInfo

import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

class MediationUnit(
    val network: AdNetwork,
    val label: String = "",
    val settings: String = "",
    val lvl: Int = 0
) : AdExtras(null),
    AdSourceInfo {

    override val sourceName: String
        get() = network.name

    override val sourceLabel: String
        get() = label

    override val sourceId: Int
        get() = network.id

    override val identifier: String
        get() = if (label.isEmpty()) {
            network.name
        } else {
            "${network.name}_$label"
        }

    /**
     * Keys missing from the JSON fall back to empty strings and level 0.
     */
    constructor(json: JSONObject) : this(
        network = AdNetwork.fromJson(json),
        label = json.optString("label"),
        settings = json.optString("settings"),
        lvl = json.optInt("lvl", 0)
    )

    override fun loadParameters() {
        val message = "Invalid json $identifier: $settings"
        try {
            // Empty settings set parameters to null. Settings that parse to anything other than a
            // JSON object, or fail to parse, are only logged and leave parameters unchanged.
            parameters = if (settings.isNotEmpty())
                JSONTokener(settings).nextValue()
                    .let { if (it is JSONObject) JsonUtils.toMap(it) else throw JSONException("Unterminated object") }
            else null
        } catch (e: Throwable) {
            Log.println(
                Log.ERROR, "CAS.AI",
                "Service: " + message + ThrowableFormatter.format(e, StringBuilder(": "))
            )
        }
    }

    override fun toString(): String {
        return identifier
    }
}
