/*
 * Static entry points that adapters call into the SDK, each a thin delegate to a shared holder.
 * The settings holder answers debug mode, the service locator answers logging and context, the
 * adapter registry resolves extras, and AdUtils builds new requests. createBidContentRequest links
 * a won bid to the load of its content: it derives the request with copyRequest and carries over
 * the bid's response and a new callback.
 */
package com.velvovik.mediation.api

import com.velvovik.internal.content.ContentAdRequest
import com.velvovik.internal.content.ContentInfo
import com.velvovik.internal.main.AdUtils
import com.velvovik.internal.mediation.AdapterRegistry
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.core.BidContentRequest
import com.velvovik.mediation.core.MediationExtras
import com.velvovik.mediation.core.MediationRequest
import com.velvovik.mediation.core.MediationBid
import com.velvovik.sdk.AdFormat
import settings.CasSettingsHolder

/**
 * What the adapters ask of the SDK: its log state, context, and new requests and extras.
 */
object MediationApi {

    @JvmStatic
    fun isDebugMode(): Boolean = CasSettingsHolder.settings.debugMode

    @JvmStatic
    fun isLogEnabled(): Boolean = ServiceLocator.isVerboseLogging()

    @JvmStatic
    fun getContextService(): ContextService = ServiceLocator.contextService

    /** Extras of an ad that came from outside the SDK's own units (label and mediation name). */
    @JvmStatic
    fun createExtras(sourceId: Int, label: String, mediation: String): MediationExtras =
        ContentInfo(null, label, mediation, AdapterRegistry.getById(sourceId))

    /** A new request of the format for the main manager's CAS id. */
    @JvmStatic
    fun createRequest(format: AdFormat): MediationRequest = AdUtils.createRequest(format, AdUtils.coreCasId)

    /**
     * The request that loads a won bid's content: a copy of request whose result goes to callback.
     */
    @JvmStatic
    fun createBidContentRequest(ad: MediationBid, callback: AdLoadCallback, request: MediationRequest): BidContentRequest {
        // The request must be a ContentAdRequest, because any other MediationRequest
        // implementation makes this cast throw ClassCastException.
        val params = (request as ContentAdRequest).copyRequest()
        // The winning bid's response travels with the new request so that the adapter loads the
        // content of that bid. It may be null, since bidResponse is nullable.
        params.bidResponse = ad.bidResponse
        // The outcome of the content load is routed to this callback.
        params.setCallback(callback)
        return params
    }
}
