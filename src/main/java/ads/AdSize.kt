/*
 * Describes banner sizes in dp and converts them to pixels at the current screen density. Fixed
 * sizes are shared constants. The factory methods build adaptive sizes from a width, using the
 * screen width when none is given, and inline sizes from a width and a height.
 */
package ads

import android.content.Context
import android.graphics.Point
import android.util.DisplayMetrics

/**
 * A banner size in dp. type is BANNER, LEADERBOARD, MEDIUM_RECTANGLE or the adaptive and inline
 * kinds.
 */
class AdSize private constructor(val width: Int, val height: Int, val type: Int) {

    /**
     * Inline sizes count as adaptive as well.
     */
    val isAdaptive: Boolean get() = type == ADAPTIVE || type == INLINE
    val isInline: Boolean get() = type == INLINE

    /** The height for an inline adaptive size, else 0. */
    val maxHeight: Int get() = if (type == INLINE) height else 0

    fun widthPixels(context: Context): Int = dpToPx(context, width)

    fun heightPixels(context: Context): Int = dpToPx(context, height)

    fun toPx(context: Context): Point = Point(widthPixels(context), heightPixels(context))

    /** The fixed size closest below this one. */
    fun alternateSize(): AdSize = when {
        // Checked from the tallest size down: an adaptive 400 by 60 size falls to BANNER, and 728
        // by 90 falls to LEADERBOARD.
        height >= 250 -> MEDIUM_RECTANGLE
        height >= 90 && width >= 728 -> LEADERBOARD
        else -> BANNER
    }

    /**
     * type takes part in equality, so an adaptive 320 by 50 size is not equal to BANNER.
     */
    override fun equals(other: Any?): Boolean =
        other is AdSize && other.width == width && other.height == height && other.type == type

    override fun hashCode(): Int = (width * 31 + height) * 31 + type

    override fun toString(): String = "(${width}x$height)"

    companion object {
        const val BANNER_TYPE = 1
        const val LEADERBOARD_TYPE = 2
        const val MEDIUM_RECTANGLE_TYPE = 3
        const val ADAPTIVE = 4
        const val INLINE = 5

        @JvmField val BANNER = AdSize(320, 50, BANNER_TYPE)
        @JvmField val LEADERBOARD = AdSize(728, 90, LEADERBOARD_TYPE)
        @JvmField val MEDIUM_RECTANGLE = AdSize(300, 250, MEDIUM_RECTANGLE_TYPE)

        /**
         * Adds 0.5 so the cast rounds to the nearest pixel: 50 dp at density 2.625 gives 131.25,
         * which becomes 131.
         */
        private fun dpToPx(context: Context, dp: Int): Int =
            (dp * context.resources.displayMetrics.density + 0.5f).toInt()

        private fun screenWidthDp(context: Context): Int {
            val metrics: DisplayMetrics = context.resources.displayMetrics
            return (metrics.widthPixels / metrics.density).toInt()
        }

        /** Leaderboard on screens at least 728 dp wide, else the standard banner. */
        @JvmStatic
        fun getSmartBanner(context: Context): AdSize =
            if (screenWidthDp(context) >= 728) LEADERBOARD else BANNER

        /** An anchored adaptive banner for the given width in dp: about 15% of it, 50 to 90 dp. */
        @JvmStatic
        fun getAdaptiveBanner(context: Context, maxWidthDp: Int): AdSize {
            // A width of 0 or less means the full screen width in dp.
            val width = if (maxWidthDp > 0) maxWidthDp else screenWidthDp(context)
            // Height is 15% of the width, held to 50..90: 400 dp gives 60, 300 dp gives 45 raised
            // to 50, and 800 dp gives 120 cut to 90.
            return AdSize(width, (width * 0.15f).toInt().coerceIn(50, 90), ADAPTIVE)
        }

        @JvmStatic
        fun getAdaptiveBannerInScreen(context: Context): AdSize = getAdaptiveBanner(context, 0)

        @JvmStatic
        fun getInlineBanner(width: Int, maxHeight: Int): AdSize = AdSize(width, maxHeight, INLINE)
    }
}
