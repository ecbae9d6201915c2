/*
 * Turns exchange failures into mediation errors. reportLoss writes a positive error code into the
 * request's loss URL, then fails the request with the error that mapErrorMessage picks.
 */
package com.velvovik.adapters.exchange.bridge

import ads.AdError
import com.velvovik.adapters.exchange.api.exceptions.ExchangeException
import com.velvovik.mediation.core.MediationRequest

object ExchangeBridgeUtils {

    /**
     * Substrings are checked in order, so a message with both "No bids" and "Timeout" gives
     * NO_FILL. A null message gives AdError(0) with no text.
     */
    fun mapErrorMessage(message: String?): AdError {
        if (message == null) return AdError(0)
        return when {
            message.contains("No bids") -> AdError.NO_FILL
            message.contains("Timeout") -> AdError.TIMEOUT
            message.contains("Network Error") -> AdError.NO_CONNECTION
            message.contains("No internet") -> AdError.NO_CONNECTION
            else -> AdError(0, message)
        }
    }

    fun reportLoss(request: MediationRequest, error: ExchangeException) {
        // A code of 0 or less leaves the URL as is; code 204 turns ${AUCTION_LOSS} into "204".
        if (error.getCode() > 0) {
            request.getString("cas_loss_url")?.let { url ->
                request.setParameter(
                    "cas_loss_url",
                    url.replace("\${AUCTION_LOSS}", error.getCode().toString())
                )
            }
        }
        request.onLoadFailed(mapErrorMessage(error.message))
    }
}
