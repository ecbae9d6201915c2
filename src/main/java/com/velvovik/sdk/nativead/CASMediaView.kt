/*
 * Frame for native ad media. It derives its height from its width when an aspect ratio is set, and
 * otherwise measures like a normal FrameLayout.
 */
package com.velvovik.sdk.nativead

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * The frame of a native ad's media; it keeps the media's aspect ratio for its width.
 */
class CASMediaView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** Width over height of the media; 0 keeps the measured height. */
    var aspectRatio = 0f
        set(value) {
            field = value
            // A new ratio changes the measured height, so a layout pass is requested.
            requestLayout()
        }

    var imageScaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Only a height that is not exact is replaced, so a height fixed by the parent is kept.
        if (aspectRatio > 0f && width > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // For example, width 320 with ratio 1.6 gives 200. The cast truncates fractional
            // pixels.
            val height = (width / aspectRatio).toInt()
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
