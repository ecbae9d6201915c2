/*
 * Appends the throwable's class and message to the builder, then those of up to four causes, each
 * on a "Caused by:" line.
 */
package com.velvovik.internal

/**
 * Formats a throwable for a log line: the builder's text, then class and message, then the causes.
 */
object ThrowableFormatter {

    @JvmStatic
    fun format(error: Throwable, builder: StringBuilder): String {
        var current: Throwable? = error
        var depth = 0
        // Stops after five throwables so that long or cyclic cause chains stay bounded.
        while (current != null && depth < 5) {
            if (depth > 0) builder.append("\nCaused by: ")
            builder.append(current.javaClass.name)
            current.message?.let { builder.append(": ").append(it) }
            // A throwable that is its own cause ends the walk at once; longer cycles are stopped
            // by the depth cap.
            current = current.cause?.takeIf { it !== current }
            depth++
        }
        return builder.toString()
    }
}
