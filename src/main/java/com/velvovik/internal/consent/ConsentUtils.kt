/*
 * Shared consent helpers: a lazily cached handle to the app's default shared preferences and a
 * lookup from a numeric consent platform id to a display name.
 */
package com.velvovik.internal.consent

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.velvovik.internal.services.ServiceLocator
import java.lang.ref.WeakReference

object ConsentUtils {

    var preferencesRef: WeakReference<SharedPreferences>? = null

    /**
     * Fetches preferences through the application context on first use, or again after the weak
     * reference has been cleared, and then caches them.
     */
    fun getPreferences(): SharedPreferences {
        var value = preferencesRef?.get()
        if (value == null) {
            val context = ServiceLocator.contextService.application
            value = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
            preferencesRef = WeakReference(value)
        }
        return value
    }

    /**
     * Ids without a name return a fallback that carries the id, e.g. 999 gives "Unknown Id: 999".
     */
    fun getCmpName(platformId: Int): String = when (platformId) {
        2 -> "SFBX"
        3 -> "Liveramp"
        5 -> "Usercentrics"
        6 -> "Sourcepoint Dialogue"
        7 -> "Didomi"
        10 -> "Quantcast Choices"
        21 -> "Traffective"
        28 -> "Onetrust / Cookiepro"
        31 -> "Consentmanager"
        35 -> "BurdaForward GmbH"
        76 -> "Sibbo"
        90 -> "Commanders Act"
        123 -> "Iubenda"
        171 -> "Viber Media"
        300 -> "Google UMP"
        303 -> "Impala"
        306 -> "mobile.de"
        309 -> "Kleinanzeigen"
        318 -> "Seven.One Entertainment"
        348 -> "Outfit7"
        397 -> "Autoscout24"
        else -> "Unknown Id: $platformId"
    }
}
