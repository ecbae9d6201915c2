/*
 * Maps numeric source ids to network names and back, using one fixed table of 34 slots. Slots with
 * no name set keep a generic one.
 */
package ads

/**
 * Names of the ad networks by their source id.
 */
object AdSourceNames {

    /** Names of the networks the SDK knows by id; ids it has no network for read "Network<id>". */
    private val names = Array(34) { "Network$it" }.apply {
        this[0] = "AdMob"
        this[1] = "Vungle"
        this[3] = "Chartboost"
        this[4] = "UnityAds"
        this[5] = "AppLovin"
        this[7] = "StartApp"
        this[8] = "CASExchange"
        this[9] = "AudienceNetwork"
        this[10] = "InMobi"
        this[11] = "Fyber"
        this[12] = "MyTarget"
        this[14] = "IronSource"
        this[15] = "YandexAds"
        this[16] = "HyprMX"
        this[18] = "Smaato"
        this[19] = "Bigo"
        this[20] = "Ogury"
        this[21] = "Madex"
        this[23] = "Mintegral"
        this[24] = "Pangle"
        this[25] = "YsoNetwork"
        this[30] = "DSPExchange"
        this[32] = "Custom"
        this[33] = "CAS"
    }

    /**
     * getOrNull turns a negative id, or one of 34 or above, into "Unknown(id)"; -1 gives
     * "Unknown(-1)". Ids 0 to 33 always get a table entry.
     */
    @JvmStatic
    fun getName(id: Int): String = names.getOrNull(id) ?: "Unknown($id)"

    /**
     * -1 when no network has this name.
     */
    @JvmStatic
    fun findSourceId(name: String): Int = names.indexOfFirst { it.equals(name, true) }
}
