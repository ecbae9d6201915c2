/*
 * Receives load, impression, failure and click events of a banner, each passed the banner view
 * itself.
 */
package ads

import com.cleversolutions.ads.android.CASBannerView

interface BannerAdListener {
    fun onAdLoaded(view: CASBannerView)
    fun onAdImpression(view: CASBannerView, impression: AdInfo)
    fun onAdFailed(view: CASBannerView, error: AdError)
    fun onAdClicked(view: CASBannerView)
}
