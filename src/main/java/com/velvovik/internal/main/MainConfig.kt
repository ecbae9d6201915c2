/*
 * Parses the bundled mediation JSON into units, rate arrays for each format, settings for each
 * network and SDK settings. fromJson tolerates missing sections. read loads the raw resource and
 * passes its text to fromJson.
 */
package com.velvovik.internal.main

import android.content.Context
import com.velvovik.internal.JsonUtils
import com.velvovik.internal.mediation.MediationUnit
import com.velvovik.sdk.android.R
import org.json.JSONObject

/**
 * The mediation config of a CAS id: the units, their rate for each format (index = the format's
 * index; a unit with a rate above 0 serves the format, in unit order), each network's settings,
 * and the SDK settings.
 *
 * JSON: {"units": [{"id", "net", "label", "settings", "lvl"}], "rates": [[...] per format],
 * "networks": {"<network id>": {...}}, "settings": {...}}.
 */
class MainConfig(
    val units: List<MediationUnit>,
    val unitRates: Array<FloatArray?>,
    /** Each network's settings by network id; AdapterUnit.applySettings takes each once. */
    val configs: Array<JSONObject?>,
    val settings: HashMap<String, Any>
) {
    /** The AdMob app id (network 0's "appid"). */
    val defaultId: String? get() = networkString(0, "appid")

    /** The AppLovin sdk key (network 5's "appid"). */
    val bundleId: String? get() = networkString(5, "appid")

    /**
     * Built once at construction from configs. optString yields an empty string for a missing
     * "appid", and networkString turns that into null.
     */
    private val networkIds = HashMap<Int, String?>().apply {
        put(0, configs.getOrNull(0)?.optString("appid"))
        put(5, configs.getOrNull(5)?.optString("appid"))
    }

    private fun networkString(id: Int, key: String): String? = networkIds[id]?.ifEmpty { null }

    companion object {
        /**
         * Sets the size of every per-format array here and in the main adapter; rate lists beyond
         * the seventh are ignored.
         */
        const val FORMATS = 7

        @JvmStatic
        fun fromJson(json: JSONObject): MainConfig {
            val unitsJson = json.optJSONArray("units")
            val units = ArrayList<MediationUnit>()
            if (unitsJson != null) for (i in 0 until unitsJson.length()) {
                // getJSONObject throws on an entry that is not an object, which fails the whole
                // parse, unlike the lenient opt reads elsewhere.
                units.add(MediationUnit(unitsJson.getJSONObject(i)))
            }
            val ratesJson = json.optJSONArray("rates")
            val rates = arrayOfNulls<FloatArray>(FORMATS)
            // Example: [[1,0],[0.5]] fills formats 0 and 1. A non-array entry leaves its format
            // null, and a non-numeric rate reads as 0.
            if (ratesJson != null) for (format in 0 until minOf(FORMATS, ratesJson.length())) {
                val list = ratesJson.optJSONArray(format) ?: continue
                rates[format] = FloatArray(list.length()) { list.optDouble(it, 0.0).toFloat() }
            }
            val configs = arrayOfNulls<JSONObject>(34)
            json.optJSONObject("networks")?.let { networks ->
                for (key in networks.keys()) {
                    val id = key.toIntOrNull() ?: continue
                    // Only ids 0..33 are kept. Example: key "15" fills configs[15], while "abc" or
                    // "40" is skipped.
                    if (id in configs.indices) configs[id] = networks.optJSONObject(key)
                }
            }
            // toMap lower-cases the setting keys, so lookups must use lower-case names.
            val settings = json.optJSONObject("settings")?.let { JsonUtils.toMap(it) } ?: HashMap()
            return MainConfig(units, rates, configs, settings)
        }

        /** Reads the app's mediation config, the raw resource cas_settings29k. */
        @JvmStatic
        fun read(context: Context): MainConfig {
            // Reads the whole resource as UTF-8 text. Malformed JSON throws here, and initAds
            // reports that as an invalid mediation config.
            val text = context.resources.openRawResource(R.raw.cas_settings29k).bufferedReader().use { it.readText() }
            return fromJson(JSONObject(text))
        }
    }
}
