/*
 * Builds the OpenRTB bid request for the CAS exchange bidder by extending OpenRtbBidRequest. Each
 * fill method either calls or replaces a base step, then appends fixed fields through JsonWriter,
 * whose open and close calls must pair up in nesting order. When the bid wins, notifyWon copies
 * the size, the loss URL and the macro-filled markup from the bid onto the request, then lets the
 * base class handle the win. isAdvertisingIdAllowed narrows the base rule using the stored TCF
 * purpose consent, and fillUser adds a network consent string when one is available.
 */
package com.velvovik.internal.bidding.source

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.velvovik.internal.JsonWriter
import com.velvovik.internal.bidding.OpenRtbBidRequest
import com.velvovik.internal.consent.ConsentUtils
import com.velvovik.internal.content.ContentAdRequest
import com.velvovik.internal.mediation.MediationUnit
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.core.BidContentRequest
import com.velvovik.mediation.core.BannerRequest
import com.velvovik.mediation.core.NativeAdRequest
import com.velvovik.sdk.AdFormat
import java.lang.ref.WeakReference
import settings.CasSettingsHolder

/**
 * Uses the given endpoint, or a fixed default when it is null; the final 5 is passed to the base
 * constructor unchanged.
 */
internal class CasExchangeBidRequest(
    data: MediationUnit,
    request: ContentAdRequest,
    endpoint: String?,
) : OpenRtbBidRequest(
    data, request,
    endpoint ?: "https://ssp.adexchange.example",
    5
) {
    override fun notifyWon(request: BidContentRequest, clearingPrice: Double, winnerId: Int) {
        // With no bid nothing is copied, but the base win handling still runs below. With a bid,
        // the markup gets its macros replaced with the request's cost per mille and the clearing
        // price. The cast requires the request to be a ContentAdRequest; any other type throws
        // ClassCastException.
        bid?.let { bid ->
            bid.toJson()?.let {
                // Width and height are taken from the bid's JSON form, not from the requested
                // size.
                request.setParameter("cas_exchange_w", it["w"])
                request.setParameter("cas_exchange_h", it["h"])
            }
            // The escaped dollar keeps the text ${AUCTION_LOSS} literal instead of making it a
            // Kotlin template. The loss URL parameter is set only when trackingUrl returns a
            // value.
            bid.trackingUrl("lurl", 0.0, 0.0, "\${AUCTION_LOSS}")?.let {
                request.setParameter("cas_loss_url", it)
            }
            (request as ContentAdRequest).bidResponse =
                bid.replaceMacros(bid.adMarkup(), request.costPerMille, clearingPrice, "")
        }

        // Runs after the markup is stored, whether or not a bid existed.
        super.notifyWon(request, clearingPrice, winnerId)
    }

    override fun fillImpression(imp: JsonWriter) {
        // Base impression fields are written first, then the display manager name and version and
        // a click browser flag of 0.
        super.fillImpression(imp)

        imp.name("displaymanager").value("adsdk")
        imp.name("displaymanagerver").value(CasSettingsHolder.version())
        imp.name("clickbrowser").number(0)

        // Open/close codes: 3 and 5 for an object, 1 and 2 for an array
        if (request.format == AdFormat.REWARDED) {
            // Only rewarded requests get ext.prebid.is_rewarded_inventory set to 1, and the inner
            // object is closed before the outer one.
            val ext = imp.name("ext")
            ext.open(3, "{")
            val pbjs = ext.name("prebid")
            pbjs.open(3, "{")
            pbjs.name("is_rewarded_inventory").number(1)
            pbjs.close("}", 3, 5)
            ext.close("}", 3, 5)
        }
    }

    /**
     * Rewarded requests get a fixed video object and return early. Every other format falls
     * through to a fixed banner object, so the base version is never called and exactly one of the
     * two objects is written.
     */
    override fun fillVideoImpression(imp: JsonWriter) {
        if (request.format == AdFormat.REWARDED) {
            // Fixed Video parameters
            val video = imp.name("video")
            video.open(3, "{")

            val mimes = video.name("mimes")
            mimes.open(1, "[")
            mimes.value("video/mp4")
            mimes.value("video/3gpp")
            mimes.value("video/webm")
            mimes.value("video/mkv")
            mimes.close("]", 1, 2)
            val protocols = video.name("protocols")
            protocols.open(1, "[")
            protocols.number(2)
            protocols.number(5)
            protocols.close("]", 1, 2)
            video.name("pos").number(7)
            video.name("placement").number(5)
            video.name("skip").number(0)
            video.name("playbackend").number(1)
            // child is reused for two one-element arrays, and each must be closed before the name
            // is rebound.
            var child = video.name("playbackmethod")
            child.open(1, "[")
            child.number(1)
            child.close("]", 1, 2)
            video.name("linearity").number(1)
            child = video.name("delivery")
            child.open(1, "[")
            child.number(3)
            child.close("]", 1, 2)
            // writeScreenSizeDp writes into whichever writer it is given: here the video object,
            // and below a format entry and the banner itself.
            writeScreenSizeDp(video)
            video.name("maxbitrate").number(2500)
            video.name("minduration").number(5)
            video.name("maxduration").number(60)
            // This list differs from the banner battr list below: it also includes 13 and 16, with
            // 16 written after 17.
            val battr = video.name("battr")
            battr.open(1, "[")
            battr.number(1)
            battr.number(2)
            battr.number(3)
            battr.number(4)
            battr.number(5)
            battr.number(8)
            battr.number(9)
            battr.number(10)
            battr.number(12)
            battr.number(13)
            battr.number(14)
            battr.number(17)
            battr.number(16)
            battr.close("]", 1, 2)
            video.close("}", 3, 5)
            return
        }

        // Fixed Banner parameters
        val banner = imp.name("banner")
        banner.open(3, "{")
        banner.name("pos").number(7)
        // format is an array holding one object, so the screen size appears inside format and
        // again directly on the banner.
        val format = banner.name("format")
        format.open(1, "[")
        format.open(3, "{")
        writeScreenSizeDp(format)
        format.close("}", 3, 5)
        format.close("]", 1, 2)
        writeScreenSizeDp(banner)
        val api = banner.name("api")
        api.open(1, "[")
        api.number(3)
        api.number(5)
        api.number(6)
        api.number(7)
        api.close("]", 1, 2)
        val battr = banner.name("battr")
        battr.open(1, "[")
        battr.number(1)
        battr.number(2)
        battr.number(3)
        battr.number(4)
        battr.number(5)
        battr.number(8)
        battr.number(9)
        battr.number(10)
        battr.number(12)
        battr.number(14)
        battr.number(17)
        battr.close("]", 1, 2)
        banner.close("}", 3, 5)
    }

    /**
     * Base user fields come first. ext with a consent value is added only when privacy returns a
     * non-null consent for this network key.
     */
    override fun fillUser(user: JsonWriter) {
        super.fillUser(user)
        ServiceLocator.privacy.networkConsent("CASExchange")?.let {
            val ext = user.name("ext")
            ext.open(3, "{")
            ext.name("consent").value(it)
            ext.close("}", 3, 5)
        }
    }

    override fun isAdvertisingIdAllowed(): Boolean {
        // A base refusal always wins, so this override can only narrow the base result, never
        // widen it.
        if (!super.isAdvertisingIdAllowed()) return false

        // The preferences object is cached through a weak reference in ConsentUtils. Once that
        // reference is cleared, the preferences are loaded again from the application context and
        // cached again.
        val prefs: SharedPreferences = ConsentUtils.preferencesRef?.get()
            ?: PreferenceManager.getDefaultSharedPreferences(
                ServiceLocator.contextService.context.applicationContext
            ).also {
                ConsentUtils.preferencesRef = WeakReference(it)
            }
        // First character of the TCF purpose consents holds consent for purpose 1
        val purpose: Boolean? = prefs.getString("IABTCF_PurposeConsents", null)
            ?.takeIf { it.isNotEmpty() }
            ?.let {
                // Only the first character counts. A missing or empty value, or any character
                // other than '0' or '1', leaves the result null, which blocks the advertising id
                // only where GDPR applies.
                when (it[0]) {
                    '0' -> false
                    '1' -> true
                    else -> null
                }
            }
        // Example: a stored value of 10110 gives '1', so the id is allowed even where GDPR
        // applies; 0111 gives '0' and blocks it whether or not GDPR applies.
        if (purpose == false) return false
        return purpose == true || !ServiceLocator.privacy.isGdprApplicable()
    }

    /**
     * Appends ext.cas.ver with the settings version after the base app fields.
     */
    override fun fillApp(app: JsonWriter) {
        super.fillApp(app)
        val ext = app.name("ext")
        ext.open(3, "{")
        val cas = ext.name("cas")
        cas.open(3, "{")
        cas.name("ver").value(CasSettingsHolder.version())
        cas.close("}", 3, 5)
        ext.close("}", 3, 5)
    }

    /**
     * Replaces the base banner sizing, and the api array is written first in every case.
     */
    override fun fillBannerSize(request: BannerRequest, banner: JsonWriter) {
        val size = request.getBannerSize()
        val api = banner.name("api")
        api.open(1, "[")
        api.number(3)
        api.number(5)
        api.number(6)
        api.number(7)
        api.close("]", 1, 2)
        // An adaptive or inline size with an alternate puts the alternate in w and h and first in
        // format, then the actual size as a second format entry, and returns without pos or battr.
        // Example: alternate 320x50 and size 360x64 give w=320, h=50 and format [320x50, 360x64].
        if (size.isAdaptive || size.isInline) {
            // Add optional list of supported sizes
            size.alternateSize()?.let {
                banner.name("w").number(it.width)
                banner.name("h").number(it.height)
                val format = banner.name("format")
                format.open(1, "[")
                format.open(3, "{")
                format.name("w").number(it.width)
                format.name("h").number(it.height)
                format.close("}", 3, 5)
                format.open(3, "{")
                format.name("w").number(size.width)
                format.name("h").number(size.height)
                format.close("}", 3, 5)
                format.close("]", 1, 2)
                return
            }
        }
        // Fixed sizes, and adaptive or inline sizes without an alternate, get one format entry
        // equal to w and h, plus pos and a battr list.
        banner.name("w").number(size.width)
        banner.name("h").number(size.height)
        val format = banner.name("format")
        format.open(1, "[")
        format.open(3, "{")
        format.name("w").number(size.width)
        format.name("h").number(size.height)
        format.close("}", 3, 5)
        format.close("]", 1, 2)
        banner.name("pos").number(5)
        val battr = banner.name("battr")
        battr.open(1, "[")
        battr.number(3)
        battr.number(4)
        battr.number(5)
        battr.number(6)
        battr.number(7)
        battr.number(8)
        battr.number(9)
        battr.number(10)
        battr.number(11)
        battr.number(12)
        battr.number(13)
        battr.number(14)
        battr.number(15)
        battr.close("]", 1, 2)
    }

    override fun fillNativeRequest(request: NativeAdRequest, imp: JsonWriter) {
        val nativeRequest = imp.name("native")
        nativeRequest.open(3, "{")
        // The native request is embedded as one escaped JSON string, not as a nested object, so
        // edits must keep its quoting valid. It declares ten assets with ids 1 to 10.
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
                    "{\"id\":10,\"data\":{\"type\":12,\"len\":25}}" +
                    "]}}"
        )
        // This ver repeats the version that is also declared inside the string.
        nativeRequest.name("ver").value("1.2")
        nativeRequest.close("}", 3, 5)
    }

}
