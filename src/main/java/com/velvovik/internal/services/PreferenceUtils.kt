/*
 * Keeps per-CAS-id usage marks in the given preferences, and writes only when a bit or flag is
 * new.
 */
package com.velvovik.internal.services

import android.content.SharedPreferences

/**
 * Remembers which formats and banner kinds each CAS id has used, as bits in the preferences.
 */
object PreferenceUtils {

    /** ORs the banner usage flags into "cas_usage_banner_<casId>". */
    @JvmStatic
    fun saveBannerUsage(prefs: SharedPreferences, flags: Int, casId: String) {
        val key = "cas_usage_banner_$casId"
        val old = prefs.getInt(key, 0)
        // Writes only when flags add a bit not yet set: stored 0b01 with flags 0b11 writes 0b11,
        // while flags 0b01 writes nothing.
        if (old or flags != old) prefs.edit().putInt(key, old or flags).apply()
    }

    /** Marks the format (its preference key) used for the CAS id. */
    @JvmStatic
    fun saveFormatUsage(prefs: SharedPreferences, formatKey: String, casId: String) {
        val key = "${formatKey}_$casId"
        if (!prefs.getBoolean(key, false)) prefs.edit().putBoolean(key, true).apply()
    }
}
