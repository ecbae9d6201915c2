/*
 * Writes one log line through android.util.Log.
 */
package com.velvovik.internal

import android.util.Log

object CasLog {

    /** Writes message and detail as one line at the priority under tag. */
    @JvmStatic
    fun log(message: String, detail: String, priority: Int, tag: String) {
        // No separator is inserted, so the detail must carry its own leading space or colon.
        Log.println(priority, tag, message + detail)
    }
}
