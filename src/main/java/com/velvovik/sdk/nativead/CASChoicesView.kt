package com.velvovik.sdk.nativead

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** The frame of a native ad's ad choices icon; its gravity places the icon. */
class CASChoicesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr)
