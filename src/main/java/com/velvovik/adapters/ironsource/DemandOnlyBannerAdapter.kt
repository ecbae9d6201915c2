/*
 * Loads IronSource demand-only banners and routes the SDK's banner callbacks back to the matching
 * ad. The singleton is both the registry that creates DemandOnlyBannerAd instances and the one
 * listener for every layout. It forwards each event by instance id to the inherited onAdLoaded,
 * onLoadFailed, onAdClicked or onAdShown. Each ad registers before loading and unregisters when
 * its layout is destroyed, which happens after an impression or on dispose.
 */
package com.velvovik.adapters.ironsource

import com.velvovik.mediation.MediationAdInstance
import com.velvovik.mediation.MediationSourceAd
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener
import com.ironsource.mediationsdk.logger.IronSourceError

object DemandOnlyBannerAdapter : IronSourceAgentRegistry(),
    ISDemandOnlyBannerListener {

    override fun createAdInstance(id: String): MediationAdInstance {
        return DemandOnlyBannerAd(id)
    }

    override fun onBannerAdLoaded(instanceId: String) {
        onAdLoaded(instanceId)
    }
    override fun onBannerAdLoadFailed(instanceId: String, error: IronSourceError) {
        onLoadFailed(instanceId, error)
    }
    override fun onBannerAdClicked(instanceId: String) {
        onAdClicked(instanceId)
    }
    override fun onBannerAdShown(instanceId: String) {
        onAdShown(instanceId)
    }
    /**
     * Leaving the application is not forwarded.
     */
    override fun onBannerAdLeftApplication(instanceId: String) {
    }

    @Suppress("LocalVariableName")
    private class DemandOnlyBannerAd(id: String) : MediationSourceAd(id) {
        init {
            setSingleUse(true)
        }

        private var layout: ISDemandOnlyBannerLayout? = null

        override fun getAdView(): ISDemandOnlyBannerLayout? {
            return layout
        }
        fun setLayout(layout: ISDemandOnlyBannerLayout?) {
            this.layout = layout
        }

        /**
         * Nothing loads when register refuses this ad. Otherwise the listener is attached before
         * the load call, so load callbacks for unitId reach the adapter.
         */
        override fun requestAd() {
            if (DemandOnlyBannerAdapter.register(this)) {
                val activity = findActivity()
                val layout = IronSource.createBannerForDemandOnly(activity, toIronSourceBannerSize())
                layout.layoutParams = createLayoutParams()
                layout.setBannerDemandOnlyListener(DemandOnlyBannerAdapter)
                IronSource.loadISDemandOnlyBanner(activity, layout, unitId)
                setLayout(layout)
            }
        }

        override fun disposeAd() {
            super.disposeAd()
            destroyLayout()
            setLayout(null)
        }

        override fun onImpressionDone() {
            destroyLayout()
            notifyState("Impression done", 1, 0)
        }

        private fun destroyLayout() {
            val layout = getAdView()
            // The SDK banner is destroyed only when a layout is held, unregister succeeds, and the
            // layout still has a banner view that is not already destroyed.
            if (layout != null && DemandOnlyBannerAdapter.unregister(this)) {
                if (layout.bannerView != null && !layout.isDestroyed) {
                    IronSource.destroyISDemandOnlyBanner(unitId)
                }
            }
        }
    }
}
