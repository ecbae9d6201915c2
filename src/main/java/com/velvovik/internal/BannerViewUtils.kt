/*
 * Helpers for placing ad views in their frames. They size layout params from an AdSize, detach a
 * view from its old parent before it is reused, and probe whether an optional class is present.
 */
package com.velvovik.internal

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import ads.AdSize
import com.velvovik.sdk.base.SdkBaseConfig

object BannerViewUtils {

    /**
     * Params of a banner's view in its frame: centred, the size in pixels, or the full width for an
     * adaptive size (sizeId 3).
     */
    @JvmStatic
    fun layoutParams(size: AdSize, context: Context, sizeId: Int): ViewGroup.LayoutParams {
        // Only sizeId 3 with an adaptive size stretches to MATCH_PARENT. Example: sizeId 3 with a
        // fixed size, or any other sizeId, keeps the size's pixel width; the height is always the
        // size's pixel height.
        val width = if (sizeId == 3 && size.isAdaptive) ViewGroup.LayoutParams.MATCH_PARENT else size.widthPixels(context)
        return FrameLayout.LayoutParams(width, size.heightPixels(context), Gravity.CENTER)
    }

    /** The size in pixels, centred. */
    @JvmStatic
    fun defaultLayoutParams(size: AdSize, context: Context): ViewGroup.LayoutParams =
        FrameLayout.LayoutParams(size.widthPixels(context), size.heightPixels(context), Gravity.CENTER)

    /** The class, or null when the app does not include it. */
    @JvmStatic
    fun findClass(name: String): Class<*>? = try {
        // Catching Throwable also turns linkage and initializer errors raised while loading the
        // class into null, not only a missing class.
        Class.forName(name)
    } catch (e: Throwable) {
        null
    }

    /** Makes an ad's view ready for a new parent: visible and detached. */
    @JvmStatic
    fun prepare(view: View?) {
        view ?: return
        // Detaching comes first because Android throws when a view that still has a parent is
        // added to another one.
        removeFromParent(view)
        view.visibility = View.VISIBLE
    }

    @JvmStatic
    fun removeFromParent(view: View?) {
        (view?.parent as? ViewGroup)?.removeView(view)
    }

    /** Drops the pending callbacks of a list. */
    @JvmStatic
    fun flushEvents(events: SdkBaseConfig) {
        events.clear()
    }
}
