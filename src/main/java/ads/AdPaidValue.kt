package ads

/**
 * A paid value reported by a network: micros in a currency with a precision.
 */
class AdPaidValue(val valueMicros: Long, val currencyCode: String, val precision: Int)
