/*
 * Keeps the app's consent flow and the last status reported by a consent driver built for each
 * request; isConsentRequired reads only that status.
 */
package com.velvovik.internal.services

import ads.ConsentFlow

/**
 * Holds the app's consent flow and runs it with the UMP consent form.
 */
class ConsentManager {

    @Volatile
    var consentFlow: ConsentFlow? = null

    /** The last status of the flow: 3 obtained, 4 not required, 5 form unavailable, 10+ errors; 0 none yet. */
    @Volatile
    var status = 0

    /** Starts the consent request of the flow. */
    fun requestConsent(flow: ConsentFlow) {
        val driver = com.velvovik.internal.consent.ConsentFlow(ServiceLocator.contextService.application)
        driver.debugGeography = flow.debugGeography
        // status changes only when the driver calls back, and stays 0 until its first report.
        driver.onStatus = { status = it }
        driver.requestConsentInfo()
    }

    fun isConsentRequired(): Boolean = status == 3 || status == 5
}
