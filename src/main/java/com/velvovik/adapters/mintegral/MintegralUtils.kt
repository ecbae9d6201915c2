/*
 * Helpers for the Mintegral adapter: reading the stored placement from a request, translating SDK
 * error messages into AdError values, and passing a watermark parameter to an SDK handler as extra
 * info. toAdError checks exact messages first and only then falls back to substring tests, so a
 * message listed exactly never reaches the substring rules.
 */
package com.velvovik.adapters.mintegral

import android.util.Log
import ads.AdError
import com.velvovik.mediation.core.MediationRequest
import com.mbridge.msdk.out.BaseExtraInterfaceForHandler
import org.json.JSONException
import org.json.JSONObject
import settings.CasSettingsHolder

fun MediationRequest.getPlacement(): String {
    // Returns an empty string when the parameter is absent, so callers never receive null.
    return getString(format.label + "_placement").orEmpty()
}

/**
 * A null message counts as no fill. Unknown messages keep their text under code 0; for example,
 * "timeout" becomes AdError(0, "timeout").
 */
fun toAdError(errorMessage: String?): AdError {
    return when (errorMessage) {
        null -> AdError.NO_FILL

        "EXCEPTION_RETURN_EMPTY" -> AdError.NO_FILL

        // Not initialized
        "EXCEPTION_IV_RECALLNET_INVALIDATE" -> AdError.NOT_INITIALIZED

        "EXCEPTION_UNIT_BIDDING_TYPE_ERROR" ->
            AdError(10, "AdUnit created with wrong Bidding type")

        "EXCEPTION_FILTER_BY_PLACEMENTID_INCONSISTENT" ->
            AdError(10, "PlacementId is incorrect")

        "EXCEPTION_APP_NOT_FOUND" ->
            AdError(10, "Can not find the appId")

        "EXCEPTION_UNIT_NOT_FOUND" ->
            AdError(10, "Can not find the unitID in dashboard")

        "EXCEPTION_UNIT_ADTYPE_ERROR" ->
            AdError(10, "The adtype of the unitID is wrong")

        "EXCEPTION_SIGN_ERROR" ->
            AdError(10, "AppID and appKey do not match correctly")

        "unit not found app" ->
            AdError(10, "Can not find the unitID of the appID")

        "EXCEPTION_UNIT_NOT_FOUND_IN_APP" ->
            AdError(10, "Can not find the unitID of the appID")

        "init error" -> AdError.NOT_INITIALIZED // SDK Init error

        "APP ALREADY INSTALLED" ->
            AdError(2, "APP ALREADY INSTALLED")

        "has no bid" -> AdError.NO_FILL
        else -> {
            // Substring matching catches longer messages that contain these phrases. For example,
            // "load no ad, reason x" becomes NO_FILL.
            if (errorMessage.contains("no ads available can show")
                    || errorMessage.contains("no ads available")
                    || errorMessage.contains("no server ads available")
                    || errorMessage.contains("no ads source")
                    || errorMessage.contains("load no ad")) {
                return AdError.NO_FILL
            }
            // "Network error" must appear with exactly that case anywhere in the message. "network
            // exception" must be the whole message but may be in any case.
            if (errorMessage.contains("Network error")
                    || errorMessage.equals("network exception", true)) {
                return AdError.NO_CONNECTION
            }
            AdError(0, errorMessage)
        }
    }
}

fun MediationRequest.applyWatermark(handler: BaseExtraInterfaceForHandler) {
    try {
        // When present, the parameter value is sent as a string under the "watermark" key. When it
        // is absent, nothing is set.
        val watermark = getParameter("google_watermark")
        if (watermark != null) {
            handler.setExtraInfo(JSONObject().put("watermark", watermark.toString()))
        }
    } catch (e: JSONException) {
        if (CasSettingsHolder.settings.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", logTag + ": Failed to apply watermark")
        }
    }
}
