/*
 * Shared state and retry logic of a consent flow. Subclasses implement the two steps, and every
 * status goes to whatever onStatus holds.
 */
package com.velvovik.internal.consent

import android.app.Activity
import com.velvovik.internal.services.ServiceLocator

/**
 * The steps of a consent flow: request the consent info, then show the form, and report a status:
 * 3 obtained, 4 not required, 5 form unavailable, 10 internal error, 11 network or timeout,
 * 12 activity destroyed.
 */
abstract class BaseConsentFlow {

    /** Forces the debug geography even on devices that are not test devices. */
    var forceTesting = false

    /** UMP debug geography: 0 disabled, 1 EEA, 2 not EEA. */
    var debugGeography = 0

    /**
     * Cleared by resetFlow, so the consent info is requested again.
     */
    var infoUpdated = false

    /** False once consent was obtained through the form, which is then not shown again. */
    var canShowForm = true

    /** Hears each status. */
    var onStatus: ((Int) -> Unit)? = null

    /**
     * Private and only ever incremented, so the limit holds for the whole life of the flow.
     */
    private var restarts = 0

    abstract fun requestConsentInfo()

    abstract fun showConsentForm()

    fun currentActivity(): Activity? = ServiceLocator.contextService.activity

    fun notifyStatus(status: Int) {
        // When no listener is set, the status is dropped.
        onStatus?.invoke(status)
    }

    /** Starts the flow again from the consent info request, at most twice. */
    fun resetFlow() {
        infoUpdated = false
        // The check uses the value before the increment. With restarts at 0 or 1 the flow starts
        // again; the third call and every later one report 10 instead.
        if (restarts++ < 2) requestConsentInfo() else notifyStatus(10)
    }
}
