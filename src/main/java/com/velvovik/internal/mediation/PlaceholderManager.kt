/*
 * Ad manager that only reports the ID it was given: it is never ready, and show does nothing.
 */
package com.velvovik.internal.mediation

import ads.AdManagerCore
import ads.AdShowListener
import android.app.Activity
import com.velvovik.sdk.base.SdkBaseConfig

internal class PlaceholderManager(private val managerId: String)
    : AdManagerCore {

    val settings = SdkBaseConfig()

    override val casId: String get() = managerId

    override fun isReady(): Boolean = false

    override fun show(activity: Activity, callback: AdShowListener) {
    }
}
