/*
 * Receives each stage of one fullscreen show, from shown or failed through to closed.
 */
package ads

/**
 * Callbacks of one show of a fullscreen ad.
 */
interface AdShowListener {
    fun onShown(impression: AdInfo)
    fun onFailed(message: String)
    fun onClicked()
    fun onComplete()
    fun onClosed()
}
