/*
 * Exposes what one impression reports, so listeners can read its type, unit, network name and
 * revenue figures.
 */
package ads

/**
 * What an impression tells the app: type, unit, network and revenue.
 */
interface AdInfo {
    val adType: AdType
    val identifier: String?

    /** Revenue as cost per mille, USD. */
    fun getRevenue(): Double

    /** 0 estimated, 1 precise, 2 publisher defined or undisclosed. */
    fun getRevenuePrecision(): Int

    fun getSourceName(): String?
}
