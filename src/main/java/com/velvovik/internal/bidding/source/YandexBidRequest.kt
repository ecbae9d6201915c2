/*
 * Builds the OpenRTB bid request for the Yandex bidder with OpenRtbBidRequest. It tags the
 * impression with an ad type, sends signalData as a user data segment, puts consent into regs.ext
 * and writes only width and height for banners. Empty overrides suppress the video and native
 * blocks, and a bid's ad markup is read from its ext.signaldata field.
 */
package com.velvovik.internal.bidding.source

import com.velvovik.internal.JsonWriter
import com.velvovik.internal.bidding.OpenRtbBidRequest
import com.velvovik.internal.content.ContentAdRequest
import com.velvovik.internal.mediation.MediationUnit
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.bidding.Bid
import com.velvovik.mediation.core.BannerRequest
import com.velvovik.mediation.core.NativeAdRequest

internal class YandexBidRequest(
    data: MediationUnit,
    request: ContentAdRequest,
    endpoint: String?,
) : OpenRtbBidRequest(data, request,
    endpoint ?: "https://mobile.yandexadexchange.net/openbidding?ssp-id=YOUR_SSP_ID",
    5
) {
    override fun getAdMarkup(bid: Bid): String? {
        // Returns ext.signaldata as text; a missing JSON form, ext object or field gives null.
        bid.toJson()?.optJSONObject("ext")?.opt("signaldata")?.let {
            return it.toString()
        }
        return null
    }

    override fun fillImpression(imp: JsonWriter) {
        super.fillImpression(imp)
        // Open/close codes: 3 and 5 for an object, 1 and 2 for an array
        val ext = imp.name("ext")
        ext.open(3, "{")
        // Banner-type formats are checked first and other formats map by index. For example, index
        // 2 writes rewarded, and an unmapped index writes an empty string.
        ext.name("ad_type").value(
            if (request.format.isBannerType) {
                "banner"
            } else {
                when (request.format.index) {
                    1 -> "interstitial"
                    2 -> "rewarded"
                    3 -> "appopenad"
                    4 -> "native"
                    else -> ""
                }
            }
        )
        ext.close("}", 3, 5)
    }

    override fun fillVideoImpression(imp: JsonWriter) {
        // Empty stub for skip "video" block
    }

    override fun fillRegsExt(regsExt: JsonWriter) {
        val consentInfo = ServiceLocator.privacy
        // The vendor flag needs GDPR to apply, but the TCF string is written whenever one exists.
        if (consentInfo.isGdprApplicable()) {
            consentInfo.getVendorConsent(33)?.let {
                regsExt.name("consent").number(if (it) 1 else 0)
            }
        }
        consentInfo.consentString?.let {
            regsExt.name("tcf_consent_string").value(it)
        }
    }

    override fun fillUser(user: JsonWriter) {
        super.fillUser(user)
        // user.data becomes one object whose segment array holds one object carrying the signal.
        val data = user.name("data")
        data.open(1, "[")
        data.open(3, "{")
        val segment = data.name("segment")
        segment.open(1, "[")
        segment.open(3, "{")
        segment.name("signal").value(signalData)
        segment.close("}", 3, 5)
        segment.close("]", 1, 2)
        data.close("}", 3, 5)
        data.close("]", 1, 2)
    }

    override fun fillBannerSize(request: BannerRequest, banner: JsonWriter) {
        // Only w and h are written, with no format, pos or battr.
        banner.name("w").number(request.getBannerSize().width)
        banner.name("h").number(request.getBannerSize().height)
    }

    override fun fillNativeRequest(request: NativeAdRequest, imp: JsonWriter) {
        // No native object is written
    }
}
