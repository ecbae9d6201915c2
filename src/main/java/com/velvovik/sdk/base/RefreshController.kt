/*
 * Lets a posted task track its own handler, so the task can be cancelled or checked for being
 * pending.
 */
package com.velvovik.sdk.base

import android.os.Handler

/**
 * A task posted on a handler that can be stopped before it runs. handler is non-null while the task
 * is pending.
 */
interface RefreshController : Runnable {

    var handler: Handler?

    fun isPending(): Boolean = handler != null

    fun isActive(): Boolean = isPending()

    fun cancelTimeout() {
        // Removing callbacks and then clearing handler makes any later cancel a no-op.
        handler?.removeCallbacks(this)
        handler = null
    }

    fun stop() = cancelTimeout()
}
