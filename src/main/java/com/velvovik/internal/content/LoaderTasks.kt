/*
 * Runnables posted for later run that hold their loader weakly, so a loader collected in the
 * meantime is skipped. ContentAdRequestCallback is the hook for requests that wait on the main
 * adapter.
 */
package com.velvovik.internal.content

import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.mediation.core.MediationAd
import java.lang.ref.WeakReference

/**
 * A load callback that waits for the main adapter: while init is true, a load through the main
 * adapter restarts once attachMainAdapter has selected the loader again.
 */
interface ContentAdRequestCallback {
    val init: Boolean
    fun attachMainAdapter(adapter: MainAdAdapter)
}

/** Reloads a loader after its wait, unless it was collected. */
class ReloadTask(private val loader: WeakReference<BaseAdLoader<*>>) : Runnable {
    override fun run() {
        loader.get()?.postLoad()
    }
}

/**
 * Hands a loaded ad to its loader after the load delay: the loader takes the ad as its content and
 * may load again.
 */
class LoadedTask(private val loader: WeakReference<BaseAdLoader<*>>, private val ad: MediationAd) : Runnable {
    override fun run() {
        val target = loader.get() ?: return
        target.isLoaded = false
        target.loadAdContent(ad)
    }
}
