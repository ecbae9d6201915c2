/*
 * Shared static values and small factories for the main adapter and its requests: the main unit,
 * the CAS id of the last core load, the MREC id switch, the bidding suffix and the request factory
 * for each format.
 */
package com.velvovik.internal.main

import com.velvovik.internal.content.ContentAdRequest
import com.velvovik.internal.content.banner.BannerAdRequest
import com.velvovik.internal.content.screen.ScreenAdImpl
import com.velvovik.internal.mediation.AdapterRegistry
import com.velvovik.internal.mediation.MediationUnit
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdFormat

/**
 * mainUnit is built on first access and then reused. getNetworkSuffix treats only revenuePrecision
 * 1 as bidding. createRequest decides on isFullscreen alone, so every other format, native
 * included, gets a BannerAdRequest. The volatile fields are read across threads without further
 * locking.
 */
object AdUtils {

    /** The unit of the main adapter (network 33), used while no network unit is selected. */
    @JvmStatic
    val mainUnit: MediationUnit by lazy { MediationUnit(AdapterRegistry.getById(33), "Main") }

    /** The CAS id of the last core load; the main network resolves to its main adapter. */
    @Volatile
    @JvmStatic
    var coreCasId: String = ""

    /** True when MREC units share the banner ids instead of their own "..._idmrec". */
    @Volatile
    @JvmStatic
    var skipUniqueMrec = false

    /** A suffix for the network name of a bidding ad ("_Bid"), null for waterfall ads. */
    @JvmStatic
    fun getNetworkSuffix(ad: MediationAd): String? = if (ad.revenuePrecision == 1) "_Bid" else null

    /** A new request of the format: a banner request for banner kinds and native, else a screen request. */
    @JvmStatic
    fun createRequest(format: AdFormat, casId: String): ContentAdRequest =
        if (format.isFullscreen) ScreenAdImpl(format, casId) else BannerAdRequest(format, casId)
}
