/*
 * Small interfaces through which mediation code reaches shared SDK state: log tags, the tracked
 * context, privacy answers, ad settings and unit identity. ServiceLocator's ActivityTracker,
 * PrivacyState and SdkSettings implement ContextService, PrivacyService and MediationSettings.
 */
package com.velvovik.mediation

import android.app.Activity
import android.app.Application
import android.content.Context

/** Something that names itself in log lines. */
interface LogTagged {
    val logTag: String
}

/** The app's context and its current activity, as the SDK tracks them. */
interface ContextService {
    val activity: Activity?
    val application: Application
    val context: Context
}

/** What the user agreed to: GDPR, US privacy, COPPA, per-network consent. */
interface PrivacyService {
    /** 1 underage, 2 not underage, 0 unknown. */
    val underAgeState: Int
    /**
     * Nullable, so an unknown age can be told apart from a yes or a no.
     */
    fun coppa(): Boolean?
    fun isGdprApplicable(): Boolean
    fun usPrivacyApplies(): Boolean
    fun usPrivacyString(): String?
    val consentString: String?
    /** null when no consent has been given or refused for the vendor. */
    fun getVendorConsent(vendorId: Int): Boolean?
    fun getConsent(networkId: Int): Boolean?
}

/** Settings shared by every ad of the app. */
interface AdSettings {
    val debugMode: Boolean
    val isMutedAdSounds: Boolean
    val testDeviceIds: Set<String>
}

/** Settings of the remote mediation config. */
interface MediationSettings : AdSettings {
    /**
     * In SdkSettings, both getters return the default when the key is missing or holds a value of
     * the wrong type.
     */
    fun getInt(key: String, default: Int): Int
    fun getBoolean(key: String, default: Boolean): Boolean
}

/** Identity of a mediation unit: network, label and the two joined. */
interface AdSourceInfo {
    val sourceName: String
    val sourceLabel: String
    val sourceId: Int
    val identifier: String
}
