/*
 * Gzip-compresses a byte array in memory and returns the compressed bytes once the stream is
 * closed.
 */
package com.velvovik.internal.http

import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

internal fun ByteArray.compress(): ByteArray {
    val out = ByteArrayOutputStream(size)

    GZIPOutputStream(out).use { gzip ->
        gzip.write(this)
    }
    return out.toByteArray()
}
