/*
 * Builds OpenRTB bid requests for one network by overriding the base request's section writers for
 * the impression, fullscreen impression, banner size, user, app and source. Each override writes
 * into a JsonWriter by naming a key, then opening, filling and closing an object or array in
 * matching pairs, so the calls must keep that order. Fullscreen formats get both a banner and a
 * video object, sized from screen orientation and device type. Banners reuse the requested size.
 * The companion helpers share the common position, mime, type and api lists between banners and
 * companion ads.
 */
package com.velvovik.internal.bidding.source

import com.velvovik.internal.JsonWriter
import com.velvovik.internal.bidding.OpenRtbBidRequest
import com.velvovik.internal.content.AdapterInitializer
import com.velvovik.internal.content.ContentAdRequest
import com.velvovik.internal.mediation.AdapterRegistry
import com.velvovik.internal.mediation.MediationUnit
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.core.BannerRequest
import com.velvovik.sdk.AdFormat
import org.json.JSONException

/**
 * The endpoint falls back to a fixed URL when config has none, and the OpenRTB minor version
 * passed on is 6.
 */
internal class ChartboostBidder(
    data: MediationUnit,
    request: ContentAdRequest,
    config: AdapterInitializer
) : OpenRtbBidRequest(
    data,
    request,
    config.getString("endpoint") ?: "https://da.chartboost.com/auction/bidding/clearinvest",
    6
) {
    val appId = config.appId
    /**
     * A missing signature becomes an empty string and a missing publisher id a fixed placeholder,
     * so fillApp always writes both keys.
     */
    val appSignature = config.getString("signature") ?: ""
    val publisherId = config.getString("publisherid") ?: "PUBLISHER_ID_PLACEHOLDER"

    /**
     * Uses impressionid from the bid's ext object rather than crid. It is null when any step of
     * that path is missing.
     */
    override var creativeId: String?
        get() = bid?.toJson()?.optJSONObject("ext")?.opt("impressionid")?.toString()
        set(mediaId) {
        }

    @Throws(JSONException::class)
    override fun fillImpression(imp: JsonWriter) {
        super.fillImpression(imp)
        imp.name("displaymanager").value("Chartboost-Android-SDK")
        imp.name("displaymanagerver").value(
            AdapterRegistry.getById(3).getAdapter(true).getSDKVersion()
        )
        imp.name("clickbrowser").number(1)
        imp.name("exp").number(4 * 3600)
    }

    @Throws(JSONException::class)
    override fun fillVideoImpression(imp: JsonWriter) {
        // Rewarded and other fullscreen formats differ only in placement type, the skip flag and
        // one extra video battr entry.
        val isRewarded = request.format == AdFormat.REWARDED
        val displayMetrics = ServiceLocator.contextService.context.resources.displayMetrics
        // A square screen counts as landscape, because portrait needs the width to be strictly
        // below the height.
        val isPortrait = displayMetrics.widthPixels < displayMetrics.heightPixels
        val placementType =
            if (isRewarded) "rewarded"
            else "interstitial"

        // The banner object carries the same size twice: directly, and as the single entry of the
        // format array.
        val banner = imp.name("banner")
        banner.open(3, "{")
        writeSize(isPortrait, banner)
        val format = banner.name("format")
        format.open(1, "[")
        format.open(3, "{")
        writeSize(isPortrait, format)
        format.close("}", 3, 5)
        format.close("]", 1, 2)
        banner.name("topframe").number(1)
        writeImpCommon(7, banner)
        val bannerAttributes = banner.name("battr")
        bannerAttributes.open(1, "[")
        bannerAttributes.number(1)
        bannerAttributes.number(2)
        bannerAttributes.number(3)
        bannerAttributes.number(4)
        bannerAttributes.number(5)
        bannerAttributes.number(8)
        bannerAttributes.number(9)
        bannerAttributes.number(10)
        bannerAttributes.number(12)
        bannerAttributes.number(14)
        bannerAttributes.number(17)
        bannerAttributes.close("]", 1, 2)
        val bannerExt = banner.name("ext")
        bannerExt.open(3, "{")
        bannerExt.name("placementtype").value(placementType)
        val playableOnly = bannerExt.name("playableonly")
        // An empty writer stack throws instead of writing a value outside any object. beforeValue
        // runs before the raw append.
        if (playableOnly.stack.isEmpty()) {
            throw JSONException("Nesting problem")
        }
        // Writes a raw boolean value
        playableOnly.beforeValue()
        playableOnly.buffer.append(false)
        bannerExt.close("}", 3, 5)
        banner.close("}", 3, 5)

        val video = imp.name("video")
        video.open(3, "{")
        val mimes = video.name("mimes")
        mimes.open(1, "[")
        mimes.value("video/mp4")
        mimes.value("video/3gpp")
        mimes.value("video/3gpp2")
        mimes.value("video/x-m4v")
        mimes.close("]", 1, 2)
        video.name("pos").number(7)
        video.name("placement").number(5)
        // Rewarded video is sent as not skippable; other formats allow skipping.
        video.name("skip").number(if (isRewarded) 0 else 1)
        video.name("skipmin").number(0)
        video.name("skipafter").number(5)
        video.name("minduration").number(5)
        video.name("maxduration").number(61)
        video.name("maxbitrate").number(6000)
        video.name("linearity").number(1)
        video.name("boxingallowed").number(1)
        video.name("sequence").number(1)
        video.name("startdelay").number(1)
        val protocols = video.name("protocols")
        protocols.open(1, "[")
        protocols.number(2)
        protocols.number(3)
        protocols.number(7)
        protocols.number(11)
        protocols.number(13)
        protocols.number(15)
        protocols.number(5)
        protocols.number(6)
        protocols.number(8)
        protocols.number(12)
        protocols.number(14)
        protocols.number(16)
        protocols.close("]", 1, 2)
        val api = video.name("api")
        api.open(1, "[")
        api.number(7)
        api.close("]", 1, 2)
        val playbackMethod = video.name("playbackmethod")
        playbackMethod.open(1, "[")
        playbackMethod.number(1)
        playbackMethod.close("]", 1, 2)
        val delivery = video.name("delivery")
        delivery.open(1, "[")
        delivery.number(2)
        delivery.close("]", 1, 2)
        val videoAttributes = video.name("battr")
        videoAttributes.open(1, "[")
        videoAttributes.number(1)
        videoAttributes.number(2)
        videoAttributes.number(3)
        videoAttributes.number(4)
        videoAttributes.number(5)
        videoAttributes.number(8)
        videoAttributes.number(9)
        videoAttributes.number(10)
        videoAttributes.number(12)
        videoAttributes.number(13)
        videoAttributes.number(14)
        videoAttributes.number(17)
        // Value 16 joins the list only for rewarded requests.
        if (isRewarded) {
            videoAttributes.number(16)
        }
        videoAttributes.close("]", 1, 2)
        writeSize(isPortrait, video)
        val videoExt = video.name("ext")
        videoExt.open(3, "{")
        videoExt.name("placementtype").value(placementType)
        videoExt.close("}", 3, 5)
        val companionType = video.name("companiontype")
        companionType.open(1, "[")
        companionType.number(1)
        companionType.number(2)
        companionType.close("]", 1, 2)
        // Two companion ads, with ids 1 and 2, built with the same orientation as the video.
        val companionAd = video.name("companionad")
        companionAd.open(1, "[")
        writeCompanionAd("1", isPortrait, companionAd)
        writeCompanionAd("2", isPortrait, companionAd)
        companionAd.close("]", 1, 2)
        video.close("}", 3, 5)
    }

    /**
     * Adds a source object after whatever the base class wrote for block lists.
     */
    override fun applyBlockLists(body: JsonWriter) {
        super.applyBlockLists(body)
        val source = body.name("source")
        source.open(3, "{")
        source.name("omidpn").value("Chartboost")
        source.close("}", 3, 5)
    }

    @Throws(JSONException::class)
    override fun fillUser(user: JsonWriter) {
        super.fillUser(user)
        // buyeruid carries the raw signal string, which is empty when onBidError applied empty
        // signals.
        user.name("buyeruid").value(signalData)
        with(ServiceLocator.privacy) {
            // The consent string and the ext consent flag are written only when GDPR applies. ext
            // itself is always written, as an empty object otherwise. The flag comes from vendor
            // consent 33 and is left out when that value is null.
            val isConsentRequired = isGdprApplicable()
            if (isConsentRequired) {
                consentString?.let {
                    user.name("consent").value(it)
                }
            }
            val ext = user.name("ext")
            ext.open(3, "{")
            if (isConsentRequired) {
                getVendorConsent(33)?.let { isConsent ->
                    ext.name("consent").number(if (isConsent) 1 else 0)
                }
            }
            ext.close("}", 3, 5)
        }
    }

    override fun fillApp(app: JsonWriter) {
        super.fillApp(app)
        // The app id appears in three places: app.id, content.id and ext.appid. Categories and the
        // app name are added only when known.
        app.name("id").value(appId)
        val content = app.name("content")
        content.open(3, "{")
        content.name("id").value(appId)
        ServiceLocator.appInfo.categories?.let { categories ->
            val cat = content.name("cat")
            cat.open(1, "[")
            categories.forEach { category ->
                cat.value(category)
            }
            cat.close("]", 1, 2)
        }
        content.close("}", 3, 5)
        val publisher = app.name("publisher")
        publisher.open(3, "{")
        publisher.name("id").value(publisherId)
        val appInfo = ServiceLocator.appInfo
        appInfo.appName?.let { name ->
            publisher.name("name").value(name)
        }
        publisher.close("}", 3, 5)
        val ext = app.name("ext")
        ext.open(3, "{")
        ext.name("appid").value(appId)
        ext.name("appsignature").value(appSignature)
        val bundleName = ServiceLocator.contextService.context.applicationContext.packageName
        ext.name("package").value(bundleName)
        // Chosen by comparing the installer package with one fixed name. Any other installer, or
        // none, gives Google Play.
        ext.name("platform").value(
            if (appInfo.installerPackage == "com.amazon.venezia") "Amazon" else "Google Play"
        )
        ext.close("}", 3, 5)
    }

    @Throws(JSONException::class)
    override fun fillBannerSize(
        request: BannerRequest,
        banner: JsonWriter
    ) {
        // The base size is written once on the banner and again inside a single-entry format
        // array, so the two always match.
        super.fillBannerSize(request, banner)
        val format = banner.name("format")
        format.open(1, "[")
        format.open(3, "{")
        super.fillBannerSize(request, banner)
        format.close("}", 3, 5)
        format.close("]", 1, 2)
        banner.name("topframe").number(1)
        // Banners use position 1, where fullscreen banners and companion ads use 7.
        writeImpCommon(1, banner)
        val attributes = banner.name("battr")
        attributes.open(1, "[")
        attributes.number(1)
        attributes.number(2)
        attributes.number(3)
        attributes.number(4)
        attributes.number(5)
        attributes.number(6)
        attributes.number(7)
        attributes.number(8)
        attributes.number(9)
        attributes.number(10)
        attributes.number(12)
        attributes.number(13)
        attributes.number(14)
        attributes.number(17)
        attributes.close("]", 1, 2)
        // Same raw boolean write as in fillVideoImpression, with the placement type fixed to
        // banner.
        val ext = banner.name("ext")
        ext.open(3, "{")
        ext.name("placementtype").value("banner")
        val playableOnly = ext.name("playableonly")
        if (playableOnly.stack.isEmpty()) {
            throw JSONException("Nesting problem")
        }
        // Writes a raw boolean value
        playableOnly.beforeValue()
        playableOnly.buffer.append(false)
        ext.close("}", 3, 5)
    }

    companion object {
        @JvmStatic
        fun writeImpCommon(position: Int, body: JsonWriter) {
            body.name("pos").number(position) // Position on the screen
            body.name("vcm").number(1)
            val mimes = body.name("mimes")
            mimes.open(1, "[")
            mimes.value("image/jpg")
            mimes.value("image/jpeg")
            mimes.value("image/gif")
            mimes.value("image/png")
            mimes.value("text/css")
            mimes.value("text/html")
            mimes.value("text/javascript")
            mimes.value("application/javascript")
            mimes.close("]", 1, 2)
            val bannerTypes = body.name("btype")
            bannerTypes.open(1, "[")
            bannerTypes.number(4)
            bannerTypes.close("]", 1, 2)
            val api = body.name("api")
            api.open(1, "[")
            api.number(3)
            api.number(5)
            api.number(6)
            api.number(7)
            api.close("]", 1, 2)
        }

        @JvmStatic
        fun writeCompanionAd(id: String, isPortrait: Boolean, body: JsonWriter) {
            body.open(3, "{")
            body.name("id").value(id)
            writeImpCommon(7, body)
            val attributes = body.name("battr")
            attributes.open(1, "[")
            attributes.number(1)
            attributes.number(2)
            attributes.number(6)
            attributes.number(7)
            attributes.close("]", 1, 2)
            writeSize(isPortrait, body)
            body.close("}", 3, 5)
        }

        @JvmStatic
        fun writeSize(
            isPortrait: Boolean,
            body: JsonWriter
        ) {
            val width: Int
            val height: Int
            // Device type 4 gets 320 by 480 and every other type 768 by 1024.
            if (ServiceLocator.appInfo.deviceType == 4) {
                width = 320
                height = 480
            } else {
                width = 768
                height = 1024
            }
            // Landscape swaps the two values; for example, landscape on a type other than 4 writes
            // w 1024 and h 768.
            if (isPortrait) {
                body.name("w").number(width)
                body.name("h").number(height)
            } else {
                body.name("w").number(height)
                body.name("h").number(width)
            }
        }
    }
}
