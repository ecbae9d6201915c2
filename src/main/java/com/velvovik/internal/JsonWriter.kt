/*
 * Builds JSON text incrementally. A stack holds one scope code per open bracket, and each code
 * records whether a comma, a colon or nothing is due next. Misuse throws JSONException.
 */
package com.velvovik.internal

import org.json.JSONException
import org.json.JSONObject

/**
 * Writes JSON text in one pass. Each begin(scope, "{" or "[") is closed by end with the same
 * bracket pair, innermost first. Scopes: 1 empty array, 2 array, 3 empty object, 4 key without
 * value, 5 object. key and name start a member; the value calls write its value.
 */
class JsonWriter {

    val buffer = StringBuilder()

    /**
     * The last entry is the innermost scope; the codes are the ones listed on the class.
     */
    val stack = ArrayList<Int>()

    fun begin(emptyScope: Int, openBracket: String): JsonWriter {
        // A finished root leaves the stack empty and the buffer non-empty, so a second root is
        // refused.
        if (stack.isEmpty() && buffer.isNotEmpty()) throw JSONException("Nesting problem: multiple top-level roots")
        // Runs before the push so that an array or object nested as a value gets its comma or
        // colon.
        beforeValue()
        stack.add(emptyScope)
        buffer.append(openBracket)
        return this
    }

    fun open(emptyScope: Int, openBracket: String): JsonWriter = begin(emptyScope, openBracket)

    /**
     * Both codes are accepted because a scope can be closed empty or non-empty. Closing an object
     * whose key still awaits its value (4) throws.
     */
    fun end(closeBracket: String, emptyScope: Int, nonemptyScope: Int): JsonWriter {
        val context = peek()
        if (context != nonemptyScope && context != emptyScope) throw JSONException("Nesting problem")
        stack.removeAt(stack.size - 1)
        buffer.append(closeBracket)
        return this
    }

    fun close(closeBracket: String, emptyScope: Int, nonemptyScope: Int): JsonWriter =
        end(closeBracket, emptyScope, nonemptyScope)

    fun key(name: String): JsonWriter {
        when (peek()) {
            5 -> buffer.append(',')
            3 -> {}
            else -> throw JSONException("Nesting problem")
        }
        // Code 4 means a value must follow; beforeValue then writes the colon and sets 5. Example:
        // begin(3,"{"), key("a"), value(1), key("b") writes {"a":1,"b".
        stack[stack.size - 1] = 4
        buffer.append(JSONObject.quote(name))
        return this
    }

    fun name(name: String): JsonWriter = key(name)

    /** Writes a string, number, boolean, JSON object or array, or null. */
    fun value(value: Any?): JsonWriter {
        // Unlike begin, a bare value with no enclosing scope is refused.
        if (stack.isEmpty()) throw JSONException("Nesting problem")
        beforeValue()
        when (value) {
            null -> buffer.append("null")
            is String -> buffer.append(JSONObject.quote(value))
            is Number -> buffer.append(JSONObject.numberToString(value))
            else -> buffer.append(value.toString())
        }
        return this
    }

    fun stringValue(value: String?): JsonWriter = value(value)

    fun intValue(value: Int): JsonWriter = value(value)

    fun number(value: Number): JsonWriter = value(value)

    /** Writes the separator a value needs in the current scope. */
    fun beforeValue() {
        // An empty stack only happens here for a top-level begin, which needs no separator.
        if (stack.isEmpty()) return
        when (peek()) {
            // The first element of an array gets no comma; the scope is only marked non-empty.
            1 -> stack[stack.size - 1] = 2
            2 -> buffer.append(',')
            4 -> {
                buffer.append(':')
                stack[stack.size - 1] = 5
            }
            else -> throw JSONException("Nesting problem")
        }
    }

    private fun peek(): Int {
        if (stack.isEmpty()) throw JSONException("Nesting problem")
        return stack[stack.size - 1]
    }

    override fun toString(): String = buffer.toString()
}
