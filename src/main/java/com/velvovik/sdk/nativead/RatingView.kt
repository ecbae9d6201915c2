/*
 * TextView that rewrites its text whenever rating is set.
 */
package com.velvovik.sdk.nativead

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/** Shows a star rating as text, one star a point, rounded to halves ("★★★½"). */
class RatingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    var rating: Double = 0.0
        set(value) {
            field = value
            // Clamps the rating to 0..5 and counts halves. For example, 3.3 gives 7 halves, which
            // shows three stars and a half mark. A negative rating shows empty text.
            val halves = Math.round(value.coerceIn(0.0, 5.0) * 2).toInt()
            text = "★".repeat(halves / 2) + if (halves % 2 == 1) "½" else ""
        }
}
