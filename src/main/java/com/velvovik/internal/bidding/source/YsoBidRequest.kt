/*
 * Builds the OpenRTB bid request for the YSO bidder with OpenRtbBidRequest. onSignalsReceived
 * records how long signal collection took, and fillUser later sends that time with the signal in a
 * user data segment. Signals must therefore arrive before the user object is filled for a measured
 * time to be reported. The request also adds consent to regs.ext and publisher details with the
 * installed SDK and adapter versions, and it reports itself as a direct source.
 */
package com.velvovik.internal.bidding.source

import com.velvovik.internal.JsonWriter
import com.velvovik.internal.bidding.OpenRtbBidRequest
import com.velvovik.internal.content.ContentAdRequest
import com.velvovik.internal.mediation.AdapterRegistry
import com.velvovik.internal.mediation.MediationUnit
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.core.BannerRequest

internal class YsoBidRequest(
    data: MediationUnit,
    params: ContentAdRequest,
    endpoint: String?
) : OpenRtbBidRequest(data, params,
    endpoint ?: "https://dsp.ysonetwork.com/rtb/v2.5.0/bid/bid-request",
    5
) {
    /**
     * Sent as signal_collection_time_ms, and keeps this initial value until onSignalsReceived
     * runs.
     */
    private var collectionTime = 42

    override fun onSignalsReceived(signalData: String) {
        // The elapsed time is truncated to Int and recorded before the base class handles the
        // signals.
        collectionTime = request.getElapsedTime().toInt()

        super.onSignalsReceived(signalData)
    }

    override fun fillImpression(imp: JsonWriter) {
        super.fillImpression(imp)

        imp.name("displaymanager").value("adsdk_mediation")
    }

    override fun fillRegsExt(regsExt: JsonWriter) {
        val consentInfo = ServiceLocator.privacy
        // The vendor flag is written only under GDPR with a known answer, while the TCF string is
        // written whenever present.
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
        // Open/close codes: 3 and 5 for an object, 1 and 2 for an array
        val data = user.name("data")
        data.open(1, "[")
        data.open(3, "{")
        data.name("id").value("1")
        data.name("name").value("Publisher Passed")
        val segment = data.name("segment")
        segment.open(1, "[")
        segment.open(3, "{")
        // All segment values are written as strings, including is_cached and the collection time.
        segment.name("is_cached").value(false.toString())
        segment.name("signal").value(signalData)
        segment.name("signal_collection_time_ms").value(collectionTime.toString())
        segment.close("}", 3, 5)
        segment.close("]", 1, 2)
        data.close("}", 3, 5)
        data.close("]", 1, 2)
    }

    override fun isNotDirectSource(): Boolean {
        return false
    }

    override fun fillApp(app: JsonWriter) {
        super.fillApp(app)
        val publisher = app.name("publisher")
        publisher.open(3, "{")
        ServiceLocator.appInfo.publisherName?.let {
            publisher.name("name").value(it)
        }
        val ext = publisher.name("ext")
        ext.open(3, "{")
        val sdk = ext.name("installed_sdk")
        sdk.open(3, "{")
        sdk.name("id").value("YSO_BIDDING")
        // Both versions come from the adapter registered under id 25 and are split into numeric
        // parts by writeSdkVersion.
        val mediationInfo = AdapterRegistry.getById(25).getAdapter(true)
        writeSdkVersion(sdk.name("sdk_version"), mediationInfo.getSDKVersion())
        writeSdkVersion(sdk.name("adapter_version"), mediationInfo.adapterVersion)
        sdk.close("}", 3, 5)
        ext.close("}", 3, 5)
        publisher.close("}", 3, 5)
    }

    override fun fillBannerSize(request: BannerRequest, banner: JsonWriter) {
        banner.name("w").number(request.getBannerSize().width)
        banner.name("h").number(request.getBannerSize().height)
    }

    companion object {
        // Writes "major.minor.micro" as an object, missing or invalid parts become 0
        @JvmStatic
        fun writeSdkVersion(writer: JsonWriter, version: String) {
            writer.open(3, "{")
            val names = arrayOf("major", "minor", "micro")
            val parts = version.split('.')
            for (i in 0..2) {
                writer.name(names[i])
                // Example: 21.3 gives major 21, minor 3 and micro 0, because reading the missing
                // third part throws and is caught. 7.x gives 7, 0, 0, and any parts after the
                // third are ignored.
                val part = try {
                    parts[i].toInt()
                } catch (ignored: Throwable) {
                    0
                }
                writer.number(part)
            }
            writer.close("}", 3, 5)
        }
    }
}
