/*
 * Converts org.json trees into plain maps and lists, recursing into nested values and dropping
 * JSON nulls.
 */
package com.velvovik.internal

import org.json.JSONArray
import org.json.JSONObject

object JsonUtils {

    /**
     * The object's entries with lower-case keys, nested objects and arrays as maps and lists, as
     * the extras read them.
     */
    @JvmStatic
    fun toMap(json: JSONObject): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // Null values are skipped, so the map never maps a key to null.
            val value = unwrap(json.opt(key)) ?: continue
            // Keys that differ only in case collapse into one; the one iterated last wins.
            map[key.lowercase()] = value
        }
        return map
    }

    /**
     * Null elements are removed from arrays, so the positions of later elements shift.
     */
    private fun unwrap(value: Any?): Any? = when (value) {
        null, JSONObject.NULL -> null
        is JSONObject -> toMap(value)
        is JSONArray -> (0 until value.length()).mapNotNull { unwrap(value.opt(it)) }
        else -> value
    }
}
