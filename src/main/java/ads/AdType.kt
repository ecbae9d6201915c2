/*
 * Lists the ad types with distinct bit flags that can be OR-ed together; None has no bit.
 */
package ads

/**
 * The ad types a manager is built for; flag is the type's bit for AdManagerBuilder.withAdTypes.
 */
enum class AdType(val flag: Int) {
    Banner(1),
    Interstitial(2),
    Rewarded(4),
    AppOpen(8),
    Native(16),
    None(0)
}
