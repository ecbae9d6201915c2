/*
 * Process-wide holder of ad state, exposed to Java as statics. It keeps one mutable instance each
 * of global ad settings, user targeting data and content settings, plus the most recently built
 * manager. buildManager hands out a new AdManagerBuilder, and the Builder interface describes a
 * chain of with calls ending in build, which needs an activity.
 */
package settings

import ads.AdManagerCore
import ads.AdType
import ads.ConsentFlow
import ads.InitListener
import android.app.Activity
import android.location.Location
import com.velvovik.internal.mediation.AdManagerBuilder

/**
 * The SDK's entry object: the manager builder, the global ad settings, the user's targeting data
 * and the last built manager.
 */
object CasSettingsHolder {

    /** The version of this SDK, sent with bid requests. */
    const val VERSION = "4.2.0"

    /**
     * The same instance for the whole process: callers change its fields in place rather than
     * replacing it.
     */
    @JvmStatic
    val settings = AdsSettings()

    @JvmStatic
    val userData = UserData()

    @JvmStatic
    val contentSettings = ContentSettings()

    /** The last manager built; BannerRenderer falls back to its CAS id. */
    @JvmStatic
    var manager: AdManagerCore? = null

    /**
     * Returns the VERSION constant, for callers that want a method.
     */
    @JvmStatic
    fun version(): String = VERSION

    /**
     * A fresh builder on each call, so one builder's settings don't carry over to the next.
     */
    @JvmStatic
    fun buildManager(): Builder = AdManagerBuilder()

    interface Builder {
        fun withListener(initListener: InitListener): Builder
        fun withCasId(casId: String): Builder
        fun withConsentFlow(flow: ConsentFlow): Builder
        fun withAdTypes(vararg types: AdType): Builder
        fun withDemoAllowed(allow: Boolean): Builder
        fun build(context: Activity): AdManagerCore
    }

    /**
     * Global ad settings. Intervals are in seconds.
     */
    class AdsSettings {
        @JvmField var debugMode = false
        /** Banner refresh interval, s; 0 turns refresh off. */
        @JvmField var refreshInterval = 30
        /** Least time between two interstitial impressions, s. */
        @JvmField var interstitialInterval = 0
        @JvmField var isEnabled = true
        @JvmField var isRewardedExtraFillEnabled = true
        /** 0 auto, 5 manual (no automatic reload). */
        @JvmField var loadingMode = 0
        /**
         * Starts as an empty read-only set; assign a whole new set to change it.
         */
        @JvmField var testDeviceIds: Set<String> = emptySet()

        fun setBannerRefreshInterval(seconds: Int) {
            refreshInterval = seconds
        }

        fun setInterstitialInterval(seconds: Int) {
            interstitialInterval = seconds
        }
    }

    /** Targeting data about the user. gender: 0 unknown, 1 male, 2 female. */
    class UserData {
        /**
         * Null means no user id has been set.
         */
        @JvmField var userId: String? = null
        @JvmField var gender = 0
        @JvmField var age = 0
        @JvmField var keywords: List<String>? = null
        @JvmField var location: Location? = null
        @JvmField var contextTags: List<String>? = null
    }

    class ContentSettings {
        @JvmField var contentUrl: String? = null
        @JvmField var keywords: List<String>? = null
    }
}
