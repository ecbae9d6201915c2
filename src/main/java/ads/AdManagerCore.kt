/*
 * Lets callers check whether a built manager is ready and show its ad.
 */
package ads

import android.app.Activity

/**
 * The ad manager built for one CAS id.
 */
interface AdManagerCore {
    val casId: String

    fun isReady(): Boolean

    fun show(activity: Activity, callback: AdShowListener)
}
