/*
 * Forwards the listener, the autoload switch and its window lifecycle to a BannerRenderer that is
 * built with this view as its host. Attaching starts the renderer's refresh timer and schedules a
 * refresh. Detaching, or the window going hidden, stops the timer. The window showing again
 * restarts it.
 */
package com.cleversolutions.ads.android

import ads.AdManagerCore
import ads.BannerAdListener
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.velvovik.internal.content.banner.BannerRenderer

/**
 * The banner ad view: it loads banners of its size for a manager, shows them, and refreshes them
 * while it is on screen.
 */
class CASBannerView private constructor(
    context: Context,
    casId: String,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : FrameLayout(context, attrs, defStyleAttr) {

    private val renderer = BannerRenderer(context, this, casId, attrs, defStyleAttr)

    /**
     * A null manager gives an empty id, the same id that the XML constructors pass.
     */
    constructor(context: Context, manager: AdManagerCore?) : this(context, manager?.casId ?: "", null, 0)

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : this(context, "", attrs, defStyleAttr)

    fun setAdListener(listener: BannerAdListener?) {
        renderer.listener = listener
    }

    /** Starts loading (and refreshing) ads, or stops it. */
    fun setAutoloadEnabled(enabled: Boolean) {
        renderer.setActive(enabled)
        // An unattached view is left alone, because onAttachedToWindow schedules the refresh
        // itself once the view is on screen.
        if (enabled && isAttachedToWindow) renderer.scheduleRefresh()
    }

    /** Once on screen the view loads its first ad, or resumes refreshing the shown one. */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        renderer.refreshTimer.start(renderer)
        renderer.scheduleRefresh()
    }

    override fun onDetachedFromWindow() {
        renderer.refreshTimer.stop()
        super.onDetachedFromWindow()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == View.VISIBLE) renderer.refreshTimer.start(renderer) else renderer.refreshTimer.stop()
    }
}
