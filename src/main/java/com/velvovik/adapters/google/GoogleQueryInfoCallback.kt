/*
 * Produces a query info signal for a request. The mediation format selects the Google ad format,
 * and QueryInfo.generate runs with a request built with forceQuery set. The result returns to the
 * request as the query string, or as an error on failure.
 */
package com.velvovik.adapters.google

import com.velvovik.mediation.core.MediationRequest
import com.google.android.gms.ads.query.QueryInfo
import com.google.android.gms.ads.query.QueryInfoGenerationCallback
import ads.AdError

internal class GoogleQueryInfoCallback(private val request: MediationRequest) :
    QueryInfoGenerationCallback() {

    fun generateQueryInfo() {
        val adFormat = when {
            request.format.isBannerType -> com.google.android.gms.ads.AdFormat.BANNER
            else -> when (request.format.index) {
                1 -> com.google.android.gms.ads.AdFormat.INTERSTITIAL
                2 -> com.google.android.gms.ads.AdFormat.REWARDED
                3 -> com.google.android.gms.ads.AdFormat.APP_OPEN_AD
                4 -> com.google.android.gms.ads.AdFormat.NATIVE
                else -> return request.onLoadFailed(AdError(10, "Unsupported ad format"))
            }
        }

        QueryInfo.generate(
            request.getContext(),
            adFormat,
            buildRequest(request, request.format, true),
            this
        )
    }

    override fun onSuccess(info: QueryInfo) {
        request.onSuccess(info.query)
    }

    override fun onFailure(message: String) {
        request.onLoadFailed(AdError(0, message))
    }
}
