/*
 * Counts how many seconds a banner has been at least half on screen and reloads it when its
 * refresh interval is reached. start begins a chain of one-second ticks on the background
 * executor, each run counts or skips a second and schedules the next, and stop ends the chain. The
 * interval comes from the renderer's lastValidSize, or from the global refreshInterval setting
 * when that is negative. The renderer is held weakly, so a collected renderer ends the chain.
 */
package com.velvovik.internal.content.banner

import settings.CasSettingsHolder
import android.graphics.Rect
import android.os.Handler
import android.util.Log
import android.view.View
import com.velvovik.internal.ReferenceHolder
import com.velvovik.sdk.base.BackgroundExecutor
import com.velvovik.sdk.base.RefreshController
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

internal class RefreshTimer(renderer: BannerRenderer) : RefreshController {

    @Volatile
    var secondsVisible = 0

    override var handler: Handler? = null

    val rendererRef = ReferenceHolder(WeakReference(renderer))

    /**
     * True while a tick chain is running; getAndSet in start ensures only one chain runs at a
     * time.
     */
    val refreshScheduled = AtomicBoolean(false)

    fun start(renderer: BannerRenderer) {
        // Counting starts only while an ad is shown and no new load is running or finished.
        if (renderer.activeAd == null || renderer.isLoaded || renderer.isLoading)
            return
        val interval = if (renderer.lastValidSize < 0) CasSettingsHolder.settings.refreshInterval
        else renderer.lastValidSize
        // An interval below 1 disables refresh. Example: with an interval of 30 and 12 seconds
        // already counted, the count resumes at 12.
        if (interval < 1 || interval < secondsVisible)
            return

        if (!refreshScheduled.getAndSet(true)) {
            if (CasSettingsHolder.settings.debugMode)
                Log.println(
                    Log.VERBOSE, "CAS.AI",
                    "${renderer.logTag}: Refresh ad resumed from $secondsVisible sec"
                )
            BackgroundExecutor.schedule(1000, this)
        }
    }

    override fun run() {
        // A cleared flag ends the chain at its next tick.
        if (!refreshScheduled.get()) {
            return
        }

        val renderer = rendererRef.reference?.get() as BannerRenderer?
        val view = renderer?.bannerView
        // With the renderer gone or already loading, the chain ends and the flag clears so a later
        // start can begin a new one.
        if (renderer == null || view == null || renderer.isLoading) {
            refreshScheduled.set(false)
            return
        }

        if (view.visibility == View.VISIBLE) {
            val visibiliyRect = Rect()
            // More than half of each side must be visible. Example: a 320 px wide view needs at
            // least 161 visible px; 160 is not enough.
            if (view.getLocalVisibleRect(visibiliyRect)
                && visibiliyRect.width() > view.width / 2
                && visibiliyRect.height() > view.height / 2
            ) {
                secondsVisible++
                val interval = if (renderer.lastValidSize < 0) CasSettingsHolder.settings.refreshInterval
                else renderer.lastValidSize
                // With an interval of 30, the thirtieth counted second ends the chain, resets the
                // count and loads with reason 2.
                if (interval in 1..secondsVisible) {
                    refreshScheduled.set(false)
                    if (CasSettingsHolder.settings.debugMode)
                        Log.println(
                            Log.VERBOSE, "CAS.AI",
                            "${renderer.logTag}: Refresh ad after $secondsVisible sec"
                        )
                    secondsVisible = 0
                    renderer.loadAd(null, 2)
                    return
                }
            }
        }
        // Counts on while the banner stays: the next second is checked in 1000 ms.
        BackgroundExecutor.schedule(1000, this)
    }

    override fun stop() {
        // Only a running chain is stopped and logged; a second call does nothing.
        if (refreshScheduled.getAndSet(false)) {
            (rendererRef.reference?.get() as BannerRenderer?)?.also {
                if (CasSettingsHolder.settings.debugMode)
                    Log.println(
                        Log.VERBOSE, "CAS.AI",
                        "${it.logTag}: Refresh ad paused after $secondsVisible sec"
                    )
            }
            handler?.removeCallbacks(this)
            handler = null
        }
    }

    override fun isActive(): Boolean {
        return refreshScheduled.get()
    }
}
