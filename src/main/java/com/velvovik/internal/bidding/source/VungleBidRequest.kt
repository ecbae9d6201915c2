/*
 * Builds the OpenRTB bid request for the Vungle bidder on top of OpenRtbBidRequest, reading its
 * endpoint, app id and account id from the adapter configuration. Each fill override calls the
 * base step first and then appends bidder fields. The impression carries the bid token from
 * signalData, the user object gets consent gated on GDPR, and the app gets a publisher object when
 * an account id is set. The native impression carries a fixed request string that includes a video
 * asset.
 */
package com.velvovik.internal.bidding.source

import com.velvovik.internal.JsonWriter
import com.velvovik.internal.bidding.OpenRtbBidRequest
import com.velvovik.internal.content.AdapterInitializer
import com.velvovik.internal.content.ContentAdRequest
import com.velvovik.internal.mediation.AdapterRegistry
import com.velvovik.internal.mediation.MediationUnit
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.core.NativeAdRequest

/**
 * A configured endpoint wins. Otherwise the URL is built from EndPointID, with a placeholder id
 * when that key is missing.
 */
internal class VungleBidRequest(
    data: MediationUnit,
    request: ContentAdRequest,
    config: AdapterInitializer
) : OpenRtbBidRequest(data, request,
    config.getString("endpoint")
        ?: ("https://rtb.ads.vungle.com/bid/t/" +
                (config.getString("EndPointID") ?: "YOUR_ENDPOINT_ID")),
    5
) {
    private val appId = config.appId

    /**
     * Empty when AccountID is missing, which suppresses the publisher object in fillApp.
     */
    private val publisherId = config.getString("AccountID").orEmpty()

    init {
        // Set once at construction, before any part of the request is filled.
        request.setParameter("cas_mediation_ver", "16.0.0")
    }

    override fun fillImpression(imp: JsonWriter) {
        super.fillImpression(imp)

        imp.name("displaymanager").value("Vungle")

        // The version is read at fill time from the adapter registered under id 1.
        imp.name("displaymanagerver").value(
            AdapterRegistry.getById(1).getAdapter(true).getSDKVersion()
        )

        // Open/close codes: 3 and 5 for an object, 1 and 2 for an array
        val ext = imp.name("ext")
        ext.open(3, "{")
        val vungle = ext.name("vungle")
        vungle.open(3, "{")
        // signalData is written unchanged as the bid token.
        vungle.name("bid_token").value(signalData)
        vungle.close("}", 3, 5)
        ext.close("}", 3, 5)

        // Banner-type formats also get an empty video object.
        if (request.format.isBannerType) {
            imp.name("video").open(3, "{").close("}", 3, 5)
        }
    }

    override fun fillUser(user: JsonWriter) {
        super.fillUser(user)

        val consentInfo = ServiceLocator.privacy
        // The consent string and the vendor flag are both written only when GDPR applies.
        val hasConsentInfo = consentInfo.isGdprApplicable()
        if (hasConsentInfo) {
            consentInfo.consentString?.let {
                user.name("consent").value(it)
            }
        }

        // ext is always written, so outside GDPR, or without a vendor answer, it is an empty
        // object.
        val ext = user.name("ext")
        ext.open(3, "{")
        if (hasConsentInfo) {
            consentInfo.getVendorConsent(33)?.let {
                // A true or false vendor consent becomes 1 or 0, and a null answer writes nothing.
                ext.name("consent").number(if (it) 1 else 0)
            }
        }
        ext.close("}", 3, 5)
    }

    override fun fillApp(app: JsonWriter) {
        super.fillApp(app)
        // The configured app id is written after the base app fields.
        app.name("id").value(appId)
        if (publisherId.isNotEmpty()) {
            val publisher = app.name("publisher")
            publisher.open(3, "{")
            publisher.name("id").value(publisherId)
            // The publisher name is optional inside the publisher object.
            ServiceLocator.appInfo.publisherName?.let {
                publisher.name("name").value(it)
            }
            publisher.close("}", 3, 5)
        }
    }

    override fun fillNativeRequest(request: NativeAdRequest, imp: JsonWriter) {
        val nativeRequest = imp.name("native")
        nativeRequest.open(3, "{")
        // Besides the ten title, image and data assets, the string declares asset 11 as video,
        // with its own mimes, duration range and protocols.
        nativeRequest.name("request").value(
            "{\"native\":{" +
                    "\"ver\":\"1.2\"," +
                    "\"context\":1," +
                    "\"privacy\":1," +
                    "\"eventtrackers\":[{\"event\":1,\"methods\":[1,2]}]," +
                    "\"assets\":[" +
                    "{\"id\":1,\"title\":{\"len\":140}}," +
                    "{\"id\":2,\"img\":{\"type\":1,\"hmin\":50,\"wmin\":50}}," +
                    "{\"id\":3,\"img\":{\"type\":3,\"hmin\":200,\"wmin\":200}}," +
                    "{\"id\":4,\"data\":{\"type\":1,\"len\":25}}," +
                    "{\"id\":5,\"data\":{\"type\":2,\"len\":140}}," +
                    "{\"id\":6,\"data\":{\"type\":3}}," +
                    "{\"id\":7,\"data\":{\"type\":4}}," +
                    "{\"id\":8,\"data\":{\"type\":6}}," +
                    "{\"id\":9,\"data\":{\"type\":11,\"len\":25}}," +
                    "{\"id\":10,\"data\":{\"type\":12,\"len\":25}}," +
                    "{\"id\":11,\"video\":{" +
                    "\"mimes\":[\"video\\/mp4\"]," +
                    "\"minduration\":5," +
                    "\"maxduration\":60," +
                    "\"protocols\":[2,3,5,6]" +
                    "}}" +
                    "]}}"
        )

        nativeRequest.name("ver").value("1.2")
        val api = imp.name("api")
        api.open(1, "[")
        api.number(5)
        api.close("]", 1, 2)

        val tra = imp.name("battr")
        tra.open(1, "[")
        tra.number(5)
        tra.close("]", 1, 2)

        nativeRequest.close("}", 3, 5)
    }
}
