/*
 * Lets the mediation controller walk this list's units by index below getUnitCount(), report each
 * load result and settle the winner between this list and the other one.
 */
package com.velvovik.internal.mediation

import com.velvovik.mediation.LogTagged

/**
 * A list of units that the mediation controller runs: the waterfall or the bidding auction.
 */
interface AuctionListener : LogTagged {
    fun getUnitCount(): Int
    fun getUnit(index: Int): MediatedAd
    /** A unit finished its load, with or without an ad. */
    fun onAdLoadResult(unit: MediatedAd, success: Boolean)
    /** A unit of the other list won; units here hear of the loss. */
    fun notifyWinner(winner: MediatedAd)
    /** The winner here is chosen against the other list's best unit. */
    fun selectWinner(winner: MediatedAd, other: MediatedAd?)
}
