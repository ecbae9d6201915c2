/*
 * Turns a failure into a numeric code plus text, using a fixed description per code when no
 * message is given. rank chooses which of several errors gets reported, and the companion holds
 * shared instances for the common codes.
 */
package ads

/**
 * An ad load or show failure: a numeric code and an optional message.
 * Codes: 0 internal, 1 no connection, 2 and 6 configuration of the unit, 3 no fill, 7 invalid
 * adapter, 8 timeout, 9 no connection, 10 configuration, 11 interval not passed, 12 already
 * showing, 13 no activity or app paused, 14 not ready, 15 expired, 16 reached cap, 17 not initialized.
 */
open class AdError @JvmOverloads constructor(val code: Int, message: String? = null) {

    /**
     * Any passed message wins, even an empty one. Only null falls back to describe, so AdError(8)
     * reads "Timeout".
     */
    val message: String = message ?: describe(code)

    /**
     * Order used when one of several errors is reported: lower ranks are reported first.
     */
    fun rank(): Int = when (code) {
        // With errors 3 and 10 together, 10 (rank 0) is reported over no fill. No fill has rank 6,
        // which puts it after every code this table does not list.
        10 -> 0
        7 -> 1
        13 -> 2
        1, 9 -> 3
        8 -> 4
        3 -> 6
        else -> 5
    }

    override fun toString(): String = message

    companion object {
        @JvmField val NO_FILL = AdError(3)
        @JvmField val NO_CONNECTION = AdError(9)
        @JvmField val TIMEOUT = AdError(8)
        @JvmField val INTERNAL_ERROR = AdError(0)
        @JvmField val NOT_READY = AdError(14)
        @JvmField val EXPIRED = AdError(15)
        @JvmField val REACHED_CAP = AdError(16)
        @JvmField val NOT_INITIALIZED = AdError(17)

        /**
         * Codes outside the table still get readable text: 42 gives "Error code 42".
         */
        @JvmStatic
        fun describe(code: Int): String = when (code) {
            0 -> "Internal error"
            1 -> "No internet connection detected"
            2, 6 -> "Invalid unit configuration"
            3 -> "No Fill"
            7 -> "Adapter not found"
            8 -> "Timeout"
            9 -> "No internet connection"
            10 -> "Invalid configuration"
            11 -> "Interval between impressions has not yet passed"
            12 -> "Another ad is already showing"
            13 -> "No active Activity or application paused"
            14 -> "Ad not ready"
            15 -> "Ad expired"
            16 -> "Reached cap"
            17 -> "Not initialized"
            else -> "Error code $code"
        }
    }
}
