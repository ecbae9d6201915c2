/*
 * A read/write bag of named unit settings. getInt takes a fallback for a missing key, while
 * getString and getParameter return nullable values.
 */
package com.velvovik.mediation.core

/** Named settings of a unit, read case-insensitively. */
interface MediationExtras {
    fun getInt(key: String, default: Int): Int
    fun getString(key: String): String?
    fun getKeys(): Set<String>
    fun getParameter(key: String): Any?
    fun setParameter(key: String, value: Any?)
    fun getUnitLabel(): String = ""
}
