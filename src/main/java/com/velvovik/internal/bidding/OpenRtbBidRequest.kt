/*
 * Builds an OpenRTB JSON bid request from app, user, privacy and device data, posts it to the
 * bidder endpoint and passes the reply to parseBidResponse. doFetch fixes the order of the
 * top-level objects and calls the open fill hooks and applyBlockLists, so subclasses can change
 * content without changing the layout. Each object or array is a begin/end pair on a JsonWriter
 * taken from key(). A hook must leave its writer balanced, because the enclosing end call follows
 * as soon as it returns. Any failure while sending or parsing becomes an AdError passed to
 * request.onLoadFailed.
 */
package com.velvovik.internal.bidding

import android.os.Build
import android.preference.PreferenceManager
import android.util.Log
import ads.AdError
import com.velvovik.internal.JsonWriter
import com.velvovik.internal.ThrowableFormatter
import com.velvovik.internal.bidding.source.YandexBidRequest
import com.velvovik.internal.consent.ConsentUtils
import com.velvovik.internal.content.ContentAdRequest
import com.velvovik.internal.http.execute
import com.velvovik.internal.http.setJsonBody
import com.velvovik.internal.mediation.MediationUnit
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.core.BannerRequest
import com.velvovik.mediation.core.NativeAdRequest
import com.velvovik.sdk.AdFormat
import settings.CasSettingsHolder
import org.json.JSONException
import org.json.JSONObject
import java.io.InterruptedIOException
import java.lang.ref.WeakReference
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.UnknownHostException
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLException
import kotlin.math.floor
import kotlin.math.roundToInt
import okhttp3.internal.http2.ConnectionShutdownException

internal abstract class OpenRtbBidRequest(
    data: MediationUnit,
    request: ContentAdRequest,
    endpoint: String,
    openRtbVersion: Int
) : BidderBase(data, request, endpoint, openRtbVersion) {

    /**
     * The currency list holds only USD, and the test flag is added only in test mode.
     */
    final override fun doFetch(endpoint: String) {
        val body = JsonWriter()
        body.begin(3, "{")
        body.key("id").stringValue(auctionId)
        body.key("at").intValue(1)
        body.key("tmax").intValue(4000)

        val currency = body.key("cur")
        currency.begin(1, "[")
        currency.stringValue("USD")
        currency.end("]", 1, 2)

        if (ServiceLocator.isTestMode()) {
            body.key("test").intValue(1)
        }

        val impression = body.key("imp")
        impression.begin(1, "[")
        impression.begin(3, "{")
        fillImpression(impression)
        impression.end("}", 3, 5)
        impression.end("]", 1, 2)

        val app = body.key("app")
        app.begin(3, "{")
        fillApp(app)
        app.end("}", 3, 5)

        val user = body.key("user")
        user.begin(3, "{")
        fillUser(user)
        user.end("}", 3, 5)

        val regs = body.key("regs")
        regs.begin(3, "{")
        // coppa is left out when the privacy service returns null. gdpr is always written, both
        // here and again in regs.ext.
        val coppa = ServiceLocator.privacy.coppa()
        if (coppa != null) {
            regs.key("coppa").intValue(if (coppa) 1 else 0)
        }
        val gdpr = if (ServiceLocator.privacy.isGdprApplicable()) 1 else 0
        regs.key("gdpr").intValue(gdpr)

        // The shared preferences come from a WeakReference cache in ConsentUtils. If that
        // reference is missing or cleared, they are fetched again from the application context and
        // cached anew.
        val gppString = (ConsentUtils.preferencesRef?.get()
            ?: PreferenceManager.getDefaultSharedPreferences(ServiceLocator.contextService.context.applicationContext)
                .also { ConsentUtils.preferencesRef = WeakReference(it) })
            .getString("IABGPP_HDR_GppString", null)
        if (gppString != null) {
            regs.key("gpp").stringValue(gppString)
            val gppSection = (ConsentUtils.preferencesRef?.get()
                ?: PreferenceManager.getDefaultSharedPreferences(ServiceLocator.contextService.context.applicationContext)
                    .also { ConsentUtils.preferencesRef = WeakReference(it) })
                .getString("IABGPP_GppSID", null)
            // The section ids are split on underscores and parts that are not integers are
            // dropped, so "2_7_x" becomes [2, 7]. gpp_sid is written only when at least one id is
            // left, and only together with a gpp string.
            val intList = gppSection?.split('_')?.mapNotNull { it.toIntOrNull() }
            if (!intList.isNullOrEmpty()) {
                val section = regs.key("gpp_sid")
                section.begin(1, "[")
                for (value in intList) {
                    section.intValue(value)
                }
                section.end("]", 1, 2)
            }
        }

        // us_privacy is written in both regs and regs.ext, and only when it applies and is
        // non-null.
        val usPrivacy = if (ServiceLocator.privacy.usPrivacyApplies()) {
            ServiceLocator.privacy.usPrivacyString()
        } else null
        if (usPrivacy != null) {
            regs.key("us_privacy").stringValue(usPrivacy)
        }

        val ext = regs.key("ext")
        ext.begin(3, "{")
        ext.key("gdpr").intValue(gdpr)
        if (usPrivacy != null) {
            ext.key("us_privacy").stringValue(usPrivacy)
        }
        // Subclass fields are written after gdpr and us_privacy and before regs.ext is closed.
        fillRegsExt(ext)
        ext.end("}", 3, 5)

        regs.end("}", 3, 5)

        val device = body.key("device")
        device.begin(3, "{")
        val geo = device.key("geo")
        geo.begin(3, "{")
        ServiceLocator.location.writeGeo(geo)
        geo.end("}", 3, 5)

        val appInfo = ServiceLocator.appInfo
        device.key("ua").value(appInfo.userAgent)
        device.key("dnt").intValue(0)
        // lmt is 0 only when trackingStatus is 3; every other status sends 1.
        device.key("lmt").intValue(if (appInfo.trackingStatus == 3) 0 else 1)
        device.key("js").intValue(1)
        appInfo.ip?.let {
            device.key("ip").stringValue(it)
        }
        appInfo.ipv6?.let {
            device.key("ipv6").stringValue(it)
        }
        // ifa is sent only when isAdvertisingIdAllowed returns true and an advertising id exists.
        if (isAdvertisingIdAllowed()) {
            appInfo.advertisingId?.let { device.key("ifa").stringValue(it) }
        }
        device.key("devicetype").intValue(appInfo.deviceType)
        device.key("make").stringValue(Build.MANUFACTURER)
        device.key("model").stringValue(Build.MODEL)
        device.key("os").stringValue("Android")
        device.key("osv").stringValue(Build.VERSION.RELEASE)
        device.key("language").stringValue(Locale.getDefault().language)
        device.key("carrier").stringValue(appInfo.carrier)
        appInfo.mccmnc?.let {
            device.key("mccmnc").stringValue(it)
        }
        device.key("connectiontype").intValue(ServiceLocator.network.connectionType())
        device.key("hwv").stringValue(Build.DEVICE)
        val metrics = ServiceLocator.contextService.context.resources.displayMetrics
        device.key("w").intValue(metrics.widthPixels)
        device.key("h").intValue(metrics.heightPixels)
        device.key("pxratio").value(metrics.density)
        device.key("ppi").intValue(metrics.densityDpi)

        val deviceExt = device.key("ext")
        deviceExt.begin(3, "{")
        // The app set id fills both ifv and appsetid, along with its scope. Without an app set id,
        // the ext object stays empty.
        appInfo.appSetId?.let {
            deviceExt.key("ifv").stringValue(it)
            deviceExt.key("appsetid").stringValue(it)
            deviceExt.key("appsetidscope").intValue(appInfo.appSetIdScope)
        }
        deviceExt.end("}", 3, 5)

        device.end("}", 3, 5)

        // The block lists must be written before the root object is closed below.
        applyBlockLists(body)
        val bodyStr = body.end("}", 3, 5).buffer.toString()
        if (CasSettingsHolder.settings.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", "$logTag: Fetch bid")
        }
        val connection = buildHttpRequest(endpoint)
        connection.setJsonBody(bodyStr, isNotDirectSource())
        // The try also covers parseBidResponse, so a parsing failure reaches onLoadFailed the same
        // way a network error does.
        try {
            parseBidResponse(connection.execute(this))
        } catch (error: Throwable) {
            if (ServiceLocator.isNetworkDebug()) {
                if (CasSettingsHolder.settings.debugMode) {
                    Log.println(
                        Log.DEBUG,
                        "CAS.AI",
                        "$logTag: (DEBUG) Network error" + ThrowableFormatter.format(error, StringBuilder(": "))
                    )
                }
            }
            // Connection, shutdown, interruption and timeout errors become AdError(9). SSL and
            // no-route errors carry only the exception's class name, and any other error carries
            // its toString text.
            val exception = when(error) {
                is UnknownHostException, is ConnectException,
                is ConnectionShutdownException, is InterruptedIOException,
                is TimeoutException -> {
                    AdError(9)
                }
                is SSLException, is NoRouteToHostException ->
                    AdError(0, error.javaClass.simpleName)
                else -> AdError(0, error.toString())
            }
            request.onLoadFailed(exception)
            return
        }
    }

    open fun fillImpression(imp: JsonWriter) {
        imp.key("id").stringValue(auctionId)
        imp.key("tagid").stringValue(unitId)

        // The floor is rounded down to whole cents with a minimum of 0.01: 1.239 becomes 1.23, and
        // both 0.005 and 0.015 become 0.01.
        var cpm = 0.01
        if (request.costPerMille > 0.01) cpm = floor(request.costPerMille * 100.0) / 100.0
        val bidFloor = imp.key("bidfloor")
        // The number is appended raw through JSONObject.numberToString instead of through a typed
        // value call. A nesting check runs first and throws when no container is open.
        if (bidFloor.stack.isEmpty()) throw JSONException("Nesting problem")
        bidFloor.beforeValue()
        bidFloor.buffer.append(JSONObject.numberToString(cpm))
        imp.key("bidfloorcur").stringValue("USD")
        imp.key("secure").intValue(ServiceLocator.appInfo.secure)

        // rwdd is 1 only for rewarded ads. instl is 0 for banners and native ads and 1 for all
        // other formats, which get a video object.
        imp.key("rwdd").intValue(if (request.format == AdFormat.REWARDED) 1 else 0)
        // The banner cast relies on banner formats always arriving as BannerRequest.
        if (request.format.isBannerType) {
            imp.key("instl").intValue(0)
            var bannerSize = imp.key("banner")
            bannerSize.begin(3, "{")
            fillBannerSize(request as BannerRequest, bannerSize)
            bannerSize.end("}", 3, 5)
        } else {
            if (request.format == AdFormat.NATIVE) {
                imp.key("instl").intValue(0)
                fillNativeRequest(request as NativeAdRequest, imp)
            } else {
                imp.key("instl").intValue(1)
                fillVideoImpression(imp)
            }
        }
    }

    open fun fillVideoImpression(imp: JsonWriter) {
        val video = imp.key("video")
        video.begin(3, "{")
        val mimes = video.key("mimes")
        mimes.begin(1, "[")
        mimes.stringValue("video/mp4")
        mimes.stringValue("video/3gpp")
        mimes.end("]", 1, 2)

        video.key("pos").intValue(7)
        video.key("placement").intValue(5)
        video.key("minduration").intValue(5)
        video.key("maxduration").intValue(61)
        video.key("linearity").intValue(1)

        // Skip fields are sent for every non-rewarded format. Rewarded ads get them only when
        // privacyMode is 1.
        if (request.format != AdFormat.REWARDED || ServiceLocator.privacy.privacyMode == 1) {
            video.key("skip").intValue(1)
            video.key("skipafter").intValue(5)
        }

        video.end("}", 3, 5)
    }

    /**
     * An empty hook; anything a subclass writes here ends up inside regs.ext.
     */
    open fun fillRegsExt(regsExt: JsonWriter) {

    }

    /**
     * Each list is written only when it is non-null, so an empty list still produces an empty
     * array.
     */
    open fun applyBlockLists(body: JsonWriter) {
        val bcat = ServiceLocator.appInfo.blockedCategories
        if (bcat != null) {
            val block = body.key("bcat")
            block.begin(1, "[")
            for (value in bcat) {
                block.stringValue(value)
            }
            block.end("]", 1, 2)
        }
        val badv = ServiceLocator.appInfo.blockedAdvertisers
        if (badv != null) {
            val block = body.key("badv")
            block.begin(1, "[")
            for (value in badv) {
                block.stringValue(value)
            }
            block.end("]", 1, 2)
        }
        val bapp = ServiceLocator.appInfo.blockedApps
        if (bapp != null) {
            val block = body.key("bapp")
            block.begin(1, "[")
            for (value in bapp) {
                block.stringValue(value)
            }
            block.end("]", 1, 2)
        }
    }

    open fun fillUser(user: JsonWriter) {
        val userData = CasSettingsHolder.userData
        // The id falls back in this order: the app's user id, the advertising id, the app set id,
        // the device id (only when isAdvertisingIdAllowed returns true), then the local user id.
        val userId = userData.userId
            ?: ServiceLocator.appInfo.advertisingId
            ?: ServiceLocator.appInfo.appSetId
            ?: (if (isAdvertisingIdAllowed()) ServiceLocator.appInfo.deviceId else null)
            ?: ServiceLocator.localUserId
        user.key("id").stringValue(userId)
        val geo = user.key("geo")
        geo.begin(3, "{")
        ServiceLocator.location.writeGeo(geo)
        geo.end("}", 3, 5)

        // A gender of 1 sends M and 2 sends F; any other value sends nothing.
        if (userData.gender == 1) {
            user.key("gender").stringValue("M")
        } else if (userData.gender == 2) {
            user.key("gender").stringValue("F")
        }
        // The birth year is the current calendar year minus the age, so age 30 gives a year thirty
        // below the current one. An age of zero or less sends no yob. A failure here is only
        // logged and does not stop the request.
        if (userData.age > 0) {
            try {
                val yearNow = Calendar.getInstance()[Calendar.YEAR]
                val yearBirth = yearNow - userData.age
                user.key("yob").intValue(yearBirth)
            } catch (e: Throwable) {
                Log.println(
                    Log.ERROR,
                    "CAS.AI",
                    "$logTag: Calculate User year of birth failed" + ThrowableFormatter.format(e, StringBuilder(": "))
                )
            }
        }
    }

    /**
     * Only privacyMode 1 disallows the advertising id. This affects ifa in the device object and
     * the device-id fallback in fillUser.
     */
    open fun isAdvertisingIdAllowed(): Boolean {
        return ServiceLocator.privacy.privacyMode != 1
    }

    /**
     * Returns false only for YandexBidRequest; the value is passed to setJsonBody along with the
     * body.
     */
    open fun isNotDirectSource(): Boolean {
        return this !is YandexBidRequest
    }

    open fun fillApp(app: JsonWriter) {
        val bundleId = ServiceLocator.contextService.context.applicationContext.packageName
        app.key("bundle").stringValue(bundleId)
        ServiceLocator.appInfo.storeUrl?.let {
            app.key("storeurl").stringValue(it)
        }
        app.key("privacypolicy").intValue(1)
        ServiceLocator.appInfo.appName?.let {
            app.key("name").stringValue(it)
        }
        val version = ServiceLocator.appInfo.appVersion
        app.key("ver").stringValue(version)

        // The keywords are joined into one string with joinToString's default ", " separator.
        CasSettingsHolder.userData.keywords?.let { list ->
            app.key("keywords").stringValue(list.joinToString())
        }
        ServiceLocator.appInfo.categories?.let { list ->
            val cat = app.key("cat")
            cat.begin(1, "[")
            for (value in list) {
                cat.stringValue(value)
            }
            cat.end("]", 1, 2)
        }
    }

    open fun fillBannerSize(request: BannerRequest, banner: JsonWriter) {
        // Size ids 0, 1 and 2 map to the fixed sizes below. Any other id uses the request's own
        // banner width and height.
        when(request.getSizeId()) {
            0 -> {
                banner.key("w").intValue(320)
                banner.key("h").intValue(50)
            }
            2 -> {
                banner.key("w").intValue(300)
                banner.key("h").intValue(250)
            }
            1 -> {
                banner.key("w").intValue(728)
                banner.key("h").intValue(90)
            }
            else -> {
                banner.key("w").intValue(request.getBannerSize().width)
                banner.key("h").intValue(request.getBannerSize().height)
            }
        }
    }

    open fun fillNativeRequest(request: NativeAdRequest, imp: JsonWriter) {
        val native = imp.key("native")
        native.begin(3, "{")
        // The native request is one fixed JSON document written as a string value. It is therefore
        // escaped inside the body rather than nested as an object, and its ver matches the ver
        // written next.
        native.key("request").stringValue("{\"native\":{\"ver\":\"1.2\",\"context\":1,\"privacy\":1,\"eventtrackers\":[{\"event\":1,\"methods\":[1,2]}],\"assets\":[{\"id\":1,\"title\":{\"len\":140}},{\"id\":2,\"img\":{\"type\":1,\"hmin\":50,\"wmin\":50}},{\"id\":3,\"img\":{\"type\":3,\"hmin\":200,\"wmin\":200}},{\"id\":4,\"data\":{\"type\":1,\"len\":25}},{\"id\":5,\"data\":{\"type\":2,\"len\":140}},{\"id\":6,\"data\":{\"type\":3}},{\"id\":7,\"data\":{\"type\":4}},{\"id\":8,\"data\":{\"type\":6}},{\"id\":9,\"data\":{\"type\":11,\"len\":25}},{\"id\":10,\"data\":{\"type\":12,\"len\":25}},{\"id\":11,\"video\":{\"mimes\":[\"video\\/mp4\"],\"minduration\":5,\"maxduration\":60,\"protocols\":[2,3,5,6]}}]}}")
        native.key("ver").stringValue("1.2")
        native.end("}", 3, 5)
    }

    companion object {
        // Writes the screen size in density-independent pixels.
        @JvmStatic
        fun writeScreenSizeDp(body: JsonWriter) {
            // Example: 1080 pixels at density 2.625 gives 411.43, which rounds to 411.
            val metrics = ServiceLocator.contextService.context.resources.displayMetrics
            body.key("w").intValue((metrics.widthPixels / metrics.density).roundToInt())
            body.key("h").intValue((metrics.heightPixels / metrics.density).roundToInt())
        }
    }

}
