package ads

/**
 * Names of the ad networks by their source id.
 */
object AdSourceNames {

    private val names = arrayOf(
        "AdMob", "Vungle", "Kidoz", "Chartboost", "UnityAds", "AppLovin", "SuperAwesome",
        "StartIO", "CASExchange", "AudienceNetwork", "InMobi", "DTExchange", "MyTarget",
        "CrossPromo", "IronSource", "YandexAds", "HyprMX", "LastPageAd", "Smaato", "Bigo",
        "Ogury", "Madex", "LoopMe", "Mintegral", "Pangle", "YsoNetwork", "Verve", "Prado",
        "Kiwi", "DSPExchange", "AdManager", "Ironsource", "Custom", "CAS"
    )

    @JvmStatic
    fun getName(id: Int): String = names.getOrNull(id) ?: "Unknown($id)"

    /**
     * -1 when no network has this name.
     */
    @JvmStatic
    fun findSourceId(name: String): Int = names.indexOfFirst { it.equals(name, true) }
}
