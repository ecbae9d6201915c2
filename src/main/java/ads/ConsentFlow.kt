/*
 * Holds consent settings that callers fill in through the properties or through withPrivacyPolicy,
 * which returns the same object for chaining. load then passes the whole object to the consent
 * manager.
 */
package ads

import android.app.Activity
import com.velvovik.internal.services.ServiceLocator

/**
 * The app's consent settings: whether the form shows by itself, the privacy policy, and the debug
 * geography for tests.
 */
class ConsentFlow @JvmOverloads constructor(var isAutoPresent: Boolean = true) {

    var activity: Activity? = null
    var privacyUrl: String? = null
    var debugGeography = 0
    var isTestDeviceHashedId: String? = null

    fun withPrivacyPolicy(url: String?): ConsentFlow {
        privacyUrl = url
        return this
    }

    /**
     * Starts the consent request when this flow presents itself.
     */
    fun load() {
        if (isAutoPresent) ServiceLocator.consentManager.requestConsent(this)
    }
}
