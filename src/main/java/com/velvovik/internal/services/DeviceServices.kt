/*
 * Gathers the device, app, connection and privacy facts that bid requests need, each in its own
 * small holder. AppInfo is filled by read from the Application. LocationInfo takes country and UTC
 * offset from the default locale and time zone on each call. NetworkState and PrivacyState query
 * the ConnectivityManager and the default shared preferences afresh on each call, so they reflect
 * the current network and the IAB strings last stored. Errors while reading are caught and become
 * null, false or a default value.
 */
package com.velvovik.internal.services

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.preference.PreferenceManager
import android.telephony.TelephonyManager
import com.velvovik.internal.JsonWriter
import com.velvovik.mediation.PrivacyService
import java.util.Locale

/**
 * The app and device as bid requests describe them. Values the device does not give stay null.
 */
class AppInfo {
    /**
     * Starts from the JVM's http.agent property, which is null when the property is not set.
     */
    @Volatile var userAgent: String? = System.getProperty("http.agent")
    @Volatile var advertisingId: String? = null
    @Volatile var appSetId: String? = null
    /** 1 app scope, 2 developer scope. */
    @Volatile var appSetIdScope = 1
    @Volatile var deviceId: String? = null
    /** OpenRTB device type: 4 phone, 5 tablet. */
    @Volatile var deviceType = 4
    /** 3 tracking authorized; anything else limits ad tracking. */
    @Volatile var trackingStatus = 0
    @Volatile var ip: String? = null
    @Volatile var ipv6: String? = null
    @Volatile var carrier: String? = null
    @Volatile var mccmnc: String? = null
    /** 1 when creatives must be served over https. */
    @Volatile var secure = 1
    @Volatile var storeUrl: String? = null
    @Volatile var appName: String? = null
    @Volatile var appVersion: String? = null
    @Volatile var publisherName: String? = null
    @Volatile var installerPackage: String? = null
    @Volatile var categories: List<String>? = null
    @Volatile var blockedCategories: List<String>? = null
    @Volatile var blockedAdvertisers: List<String>? = null
    @Volatile var blockedApps: List<String>? = null

    /** Reads the app's name, version, store and the device kind from the context. */
    fun read(context: Application) {
        val pm = context.packageManager
        val info: ApplicationInfo = context.applicationInfo
        appName = pm.getApplicationLabel(info).toString()
        // A missing package or any lookup error leaves the version null instead of stopping read.
        appVersion = try {
            pm.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
        // The installer lookup is deprecated, hence the suppression; any error leaves the
        // installer null.
        installerPackage = try {
            @Suppress("DEPRECATION")
            pm.getInstallerPackageName(context.packageName)
        } catch (e: Exception) {
            null
        }
        // The store URL is built from the package name alone, whatever installerPackage holds.
        storeUrl = "https://play.google.com/store/apps/details?id=" + context.packageName
        // Only the size bits of screenLayout are kept. LARGE and XLARGE give tablet (5); SMALL,
        // NORMAL or undefined give phone (4).
        val screen = context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        deviceType = if (screen >= Configuration.SCREENLAYOUT_SIZE_LARGE) 5 else 4
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // An empty operator name becomes null, as does a missing telephony service.
        carrier = telephony?.networkOperatorName?.ifEmpty { null }
        // Splits the operator code after its first three characters, e.g. "12345" becomes
        // "123-45". A code of three characters or fewer, or none at all, gives null.
        mccmnc = telephony?.networkOperator?.takeIf { it.length > 3 }?.let { it.substring(0, 3) + "-" + it.substring(3) }
    }
}

/** The user's country, for bid requests. */
class LocationInfo {
    /**
     * Read from the default locale on each access; an empty country gives null.
     */
    val countryCode: String?
        get() = Locale.getDefault().country.ifEmpty { null }

    /** Writes the OpenRTB geo fields known here. */
    fun writeGeo(geo: JsonWriter) {
        countryCode?.let { geo.key("country").stringValue(it) }
        // getOffset gives milliseconds, daylight saving included, at the current instant; dividing
        // by 60000 gives minutes, so +3 hours (10800000 ms) is written as 180.
        geo.key("utcoffset").intValue(java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000)
    }
}

/** The device's connection. */
class NetworkState {

    private fun manager(): ConnectivityManager? =
        ServiceLocator.contextService.application.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    /**
     * Null when there is no connectivity service or no active network.
     */
    private fun capabilities(): NetworkCapabilities? {
        val manager = manager() ?: return null
        return manager.getNetworkCapabilities(manager.activeNetwork ?: return null)
    }

    /** The active network reaches the internet; true when the device cannot tell. */
    fun isConnected(): Boolean = try {
        // The deprecated NetworkInfo flag is tried first, and the INTERNET capability of the
        // active network only when that flag is unavailable. When neither answers, or anything
        // throws, the device counts as connected.
        @Suppress("DEPRECATION") manager()?.activeNetworkInfo?.isConnected
            ?: capabilities()?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            ?: true
    } catch (e: Exception) {
        true
    }

    /** OpenRTB connection type: 0 unknown, 1 ethernet, 2 wifi, 3 cellular. */
    fun connectionType(): Int {
        val caps = try {
            capabilities()
        } catch (e: Exception) {
            null
        } ?: return 0
        // The checks run in this order, so a network with several transports reports the first
        // match, e.g. wifi plus cellular gives 2.
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> 1
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> 2
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> 3
            else -> 0
        }
    }
}

/**
 * Privacy state from the IAB strings that a consent platform stores in the default preferences,
 * and the app's own settings.
 */
class PrivacyState : PrivacyService {

    /** 1 underage, 2 not underage, 0 unknown. */
    @Volatile
    override var underAgeState = 0

    /** 1 when ads must not use personal data. */
    @Volatile
    var privacyMode = 0

    /**
     * The IAB keys are read from the default preferences, not from the SDK's own file; the lookup
     * needs an attached application.
     */
    private fun prefs() = PreferenceManager.getDefaultSharedPreferences(ServiceLocator.contextService.application)

    private fun readString(key: String): String? = try {
        prefs().getString(key, null)
    } catch (e: Exception) {
        null
    }

    /**
     * Unknown (0 or any other value) gives null, so callers can tell it apart from a definite yes
     * or no.
     */
    override fun coppa(): Boolean? = when (underAgeState) {
        1 -> true
        2 -> false
        else -> null
    }

    override fun isGdprApplicable(): Boolean = try {
        // A missing key reads as 0, and a value of another type throws and is caught; both mean
        // not applicable.
        prefs().getInt("IABTCF_gdprApplies", 0) == 1
    } catch (e: Exception) {
        false
    }

    /**
     * US privacy applies whenever a US privacy string is stored, whatever its content.
     */
    override fun usPrivacyApplies(): Boolean = usPrivacyString() != null

    override fun usPrivacyString(): String? = readString("IABUSPrivacy_String")

    override val consentString: String?
        get() = readString("IABTCF_TCString")

    /** The vendor's bit of the TCF vendor consents; null when none is stored. */
    override fun getVendorConsent(vendorId: Int): Boolean? {
        val bits = readString("IABTCF_VendorConsents") ?: return null
        // Vendor ids start at 1 and the string at index 0, so vendor 1 reads char 0. An id past
        // the end or below 1 gives null, and any char other than '1' means no consent.
        return bits.getOrNull(vendorId - 1)?.let { it == '1' }
    }

    /** Consent for a network of the SDK: the SDK's own (33) follows the TCF purpose 1 consent. */
    override fun getConsent(networkId: Int): Boolean? {
        // Reads the first char of the stored purpose consents, which is purpose 1: '1' gives true,
        // any other char false, an empty string null.
        val purposes = readString("IABTCF_PurposeConsents") ?: return null
        return purposes.firstOrNull()?.let { it == '1' }
    }

    /** A network's own consent value, as the app set it in the extra params. */
    fun networkConsent(networkName: String): String? =
        ServiceLocator.extraParams["consent_$networkName"]?.toString()
}
