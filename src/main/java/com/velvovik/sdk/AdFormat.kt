/*
 * Enumerates the ad formats with their table slot, display label and config key, and derives bit
 * flags and type checks from the slot index.
 */
package com.velvovik.sdk

/**
 * The formats the mediation loads. index is the slot of the format in the SDK's per-format tables
 * (banner kinds other than the plain banner come after native); paramKey prefixes the format's unit
 * keys in the mediation config ("banner_id", "inter_id" ...).
 */
enum class AdFormat(val index: Int, val label: String, val paramKey: String) {
    BANNER(0, "Banner", "banner"),
    INTERSTITIAL(1, "Interstitial", "inter"),
    REWARDED(2, "Rewarded", "reward"),
    APP_OPEN(3, "AppOpen", "appopen"),
    NATIVE(4, "Native", "native"),
    /**
     * MREC and inline banners share the banner paramKey, so they read the same unit keys and the
     * same prefKey, cas_usage_banner, as BANNER.
     */
    MEDIUM_RECTANGLE(5, "MREC", "banner"),
    INLINE_BANNER(6, "InlineBanner", "banner");

    /** The format's bit in flag masks such as "in_ui_load". */
    val flag: Int get() = 1 shl index

    /**
     * Banner kinds are slot 0 and slots 5 and up. For example, INLINE_BANNER (6) is a banner,
     * while NATIVE (4) is not.
     */
    val isBannerType: Boolean get() = index == 0 || index >= 5

    val isFullscreen: Boolean get() = index in 1..3

    /** The key under which the format's usage is stored in the preferences. */
    val prefKey: String get() = "cas_usage_$paramKey"
}
