/*
 * Holds ad parameters in a map keyed by lowercased names and guarded by lock. When the map is
 * null, a read first calls the overridable loadParameters hook to fill it, and the typed getters
 * coerce the stored values.
 */
package com.velvovik.internal.content

import com.velvovik.mediation.core.MediationExtras
import java.util.HashMap

abstract class AdExtras(
    var parameters: HashMap<String, Any>?
) : MediationExtras {

    val lock = Any()

    open fun loadParameters() {

    }

    /**
     * Int values come back as they are and other numbers are truncated. Strings are parsed through
     * Double, so "2.9" gives 2, while unparsable strings and other types give default.
     */
    override fun getInt(key: String, default: Int): Int {
        val value = getParameter(key)
        return when (value) {
            is Int -> return value
            is Number -> value.toInt()
            is String -> try {
                value.toDouble().toInt()
            } catch (e: NumberFormatException) {
                default
            }
            else -> default
        }
    }

    override fun getString(key: String): String? {
        return getParameter(key)?.toString()
    }

    /**
     * A missing key reads as -1, so it counts as true.
     */
    fun getBoolean(key: String): Boolean {
        return getInt(key, -1) != 0
    }

    /**
     * Only a negative result maps to null: a missing key gives null, "0" gives false and "3" gives
     * true.
     */
    fun getBooleanOrNull(key: String): Boolean? {
        val value = getInt(key, -1)
        return if (value < 0) null else value != 0
    }

    fun removeParameter(key: String): Any? {
        return synchronized(lock) {
            parameters?.remove(key.lowercase())
        }
    }

    override fun getKeys(): Set<String> {
        return synchronized(lock) {
            if (parameters == null) loadParameters()
            parameters?.keys?.toSet() ?: emptySet()
        }
    }

    override fun getParameter(key: String): Any? {
        return synchronized(lock) {
            if (parameters == null) loadParameters()
            parameters?.get(key.lowercase())
        }
    }

    /**
     * A null value only removes the key and never calls loadParameters or creates the map.
     */
    override fun setParameter(key: String, value: Any?) {
        val lowerKey = key.lowercase()
        synchronized(lock) {
            if (value == null) {
                parameters?.remove(lowerKey)
            } else {
                if (parameters == null) loadParameters()
                if (parameters == null) parameters = HashMap()
                parameters?.put(lowerKey, value)
            }
        }
    }

}
