/*
 * Runs the Google User Messaging Platform consent process and reports each outcome through
 * notifyStatus or resetFlow from the base class. requestConsentInfo asks for a consent info update
 * with this object as both callbacks. A successful update leads straight into showConsentForm,
 * which reports a status, shows a cached form, or loads a form that is then shown from
 * onConsentFormLoadSuccess. requestInProgress stops overlapping info requests, and loadedForm
 * holds a form that was loaded while no activity was available. Update, load and dismissal errors
 * all pass through handleFormError.
 */
package com.velvovik.internal.consent

import android.content.Context
import android.util.Log
import com.velvovik.internal.services.ServiceLocator
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import settings.CasSettingsHolder

class ConsentFlow(context: Context) : BaseConsentFlow(),
    UserMessagingPlatform.OnConsentFormLoadSuccessListener, UserMessagingPlatform.OnConsentFormLoadFailureListener,
    ConsentInformation.OnConsentInfoUpdateFailureListener, ConsentInformation.OnConsentInfoUpdateSuccessListener,
    ConsentForm.OnConsentFormDismissedListener {

    private val consentInformation: ConsentInformation =
        UserMessagingPlatform.getConsentInformation(context)
    private var loadedForm: ConsentForm? = null
    /**
     * Set just before requestConsentInfoUpdate and cleared in both update callbacks, so calls made
     * while an update is pending return at once.
     */
    private var requestInProgress = false

    override fun requestConsentInfo() {
        if (requestInProgress) return
        // With no current activity nothing is requested and no status is reported.
        val activity = currentActivity() ?: return
        val settings = CasSettingsHolder.settings
        if (settings.debugMode) {
            Log.println(
                Log.VERBOSE,
                "CAS.AI", "Consent Flow: Request Consent info update"
            )
        }
        val params = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(
                ServiceLocator.privacy.underAgeState == 1
            )
        val testDevices = settings.testDeviceIds
        // Debug settings are attached when testing is forced or any test device ids are
        // configured; debugGeography applies in both cases and every configured id is added as a
        // hashed test device id.
        if (forceTesting || testDevices.isNotEmpty()) {
            val dev = ConsentDebugSettings.Builder(activity)
                .setDebugGeography(debugGeography)
                .setForceTesting(forceTesting)

            testDevices.forEach { dev.addTestDeviceHashedId(it) }
            params.setConsentDebugSettings(dev.build())
        }

        requestInProgress = true
        consentInformation.requestConsentInfoUpdate(
            activity,
            params.build(),
            this,
            this
        )
    }

    override fun onConsentInfoUpdateFailure(error: FormError) {
        requestInProgress = false
        handleFormError(error)
    }

    override fun onConsentInfoUpdateSuccess() {
        if (CasSettingsHolder.settings.debugMode) {
            Log.println(
                Log.VERBOSE, "CAS.AI",
                ServiceLocator.logger.logTag + ": Update Consent info success"
            )
        }
        requestInProgress = false
        infoUpdated = true
        // The form step follows a successful update directly, so callers of requestConsentInfo do
        // not call showConsentForm themselves.
        showConsentForm()
    }

    override fun showConsentForm() {
        // Consent is not required for this user.
        val status = consentInformation.consentStatus
        if (status == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
            notifyStatus(4)
            return
        }

        // Consent forms are only available if it has been requested
        // and retrieved successfully.
        if (!consentInformation.isConsentFormAvailable) {
            notifyStatus(5)
            return
        }

        // Consent is already obtained and the form may not be shown again.
        if (!canShowForm && status == ConsentInformation.ConsentStatus.OBTAINED) {
            notifyStatus(3)
            return
        }

        // A form cached by onConsentFormLoadSuccess is cleared before it is shown, so it is used
        // only once; with no activity it stays cached, nothing is reported and no new load starts.
        val loadedForm = loadedForm
        if (loadedForm != null) {
            val activity = currentActivity()
            if (activity != null) {
                this.loadedForm = null
                if (CasSettingsHolder.settings.debugMode) {
                    Log.println(
                        Log.DEBUG, "CAS.AI",
                        "Consent Flow: Show Google UMP form"
                    )
                }
                loadedForm.show(activity, this)
            }
            return
        }

        if (CasSettingsHolder.settings.debugMode) {
            Log.println(
                Log.VERBOSE, "CAS.AI",
                "Consent Flow: Load Consent form"
            )
        }
        // Loading uses the application context; the result arrives in onConsentFormLoadSuccess or
        // onConsentFormLoadFailure.
        UserMessagingPlatform.loadConsentForm(
            ServiceLocator.contextService.application,
            this, this
        )
    }

    override fun onConsentFormLoadSuccess(form: ConsentForm) {
        // Kept so a later showConsentForm can show it when no activity is available now.
        loadedForm = form
        val activity = currentActivity() ?: return
        this.loadedForm = null
        if (CasSettingsHolder.settings.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", "Consent Flow: Show Google UMP form")
        }
        form.show(activity, this)
    }

    override fun onConsentFormLoadFailure(error: FormError) {
        handleFormError(error)
    }

    private fun handleFormError(e: FormError) {
        val logger = ServiceLocator.logger
        val message = "${e.message} | Code ${e.errorCode}"
        Log.println(Log.ERROR, "CAS.AI", logger.logTag + ": " + message)
        // Each error code is mapped to a status, e.g. INTERNET_ERROR and TIME_OUT both give 11,
        // and INVALID_OPERATION with exactly "Activity is destroyed." gives 12; the two message
        // matches that call resetFlow return before notifyStatus.
        val status = when (e.errorCode) {
            // Internal error.
            FormError.ErrorCode.INTERNAL_ERROR -> {
                if (e.message.contains("Invalid response from server")) {
                    resetFlow()
                    return
                }
                10
            }

            // Network error.
            FormError.ErrorCode.INTERNET_ERROR -> 11

            // Method called in an improper state.
            FormError.ErrorCode.INVALID_OPERATION ->
                if ("Activity is destroyed." == e.message) {
                    12
                } else if (e.message.contains("Publisher misconfiguration: ")) {
                    resetFlow()
                    return
                } else 10

            // Timed out.
            FormError.ErrorCode.TIME_OUT -> 11
            else -> 10
        }
        notifyStatus(status)
    }

    override fun onConsentFormDismissed(error: FormError?) {
        // An obtained status wins even when an error came with the dismissal, which is only
        // logged; canShowForm becomes false, so a later showConsentForm reports 3 instead of
        // showing the form again.
        if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
            if (error != null) {
                val logger = ServiceLocator.logger
                Log.println(
                    Log.ERROR, "CAS.AI",
                    logger.logTag + ": Dismissed with error: " + error.message
                )
            }
            canShowForm = false
            notifyStatus(3)
        } else if (error == null) {
            notifyStatus(4)
        } else {
            handleFormError(error)
        }
    }
}
