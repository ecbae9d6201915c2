/*
 * Wraps a load failure as an AdError with code 0 whose toString appends the formatted cause.
 */
package com.velvovik.internal.content

import ads.AdError
import com.velvovik.internal.ThrowableFormatter

internal class ContentLoadException(
    title: String,
    private val cause: Throwable
) : AdError(0, title) {

    override fun toString(): String =
        ThrowableFormatter.format(cause, StringBuilder().append(super.message).append("\nCause: "))

}
