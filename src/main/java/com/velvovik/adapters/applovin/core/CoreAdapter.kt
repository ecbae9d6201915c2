/*
 * Holds one mediation load for a MAX ad unit and passes its result to the
 * CASBridgeMediationAdapter that loadAd binds. loadAd checks the bridge state, any recorded error,
 * the network name and the floor. It then either joins the pending request or creates a new one
 * with this object as its callback. onAdLoaded and onAdFailedToLoad report back to the bound
 * bridge, and a loaded bid starts a second request for its content. takeAd runs when MAX settles
 * the unit: it returns the applied ad, reports a bid loss, keeps the ad for one more take, or
 * destroys it. A single ReentrantLock guards most of the shared fields and is released before
 * calls into the bridge, wrapper or registry.
 */
package com.velvovik.adapters.applovin.core

import ads.AdError
import ads.AdSourceNames
import settings.CasSettingsHolder
import android.util.Log
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.adapters.CASBridgeMediationAdapter
import com.velvovik.adapters.applovin.AppLovinExtras
import com.velvovik.adapters.applovin.getNetworkId
import com.velvovik.adapters.applovin.toMaxAdapterError
import com.velvovik.adapters.applovin.wrapper.AdapterBridge
import com.velvovik.mediation.api.MediationApi
import com.velvovik.mediation.api.AdLoadCallback
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.MediationRequest
import com.velvovik.mediation.core.MediationBid
import com.velvovik.sdk.AdFormat
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.max

/**
 * netName is fixed at construction, and loadAd answers NO_FILL to any load that names a different
 * network.
 */
internal class CoreAdapter(private val netName: String) : AdLoadCallback {

    private val lock = ReentrantLock()

    private var pendingRequest: MediationRequest? = null
    private var loadListener: AdLoadResult? = null
    /**
     * This class never clears loadError, so once a load fails every later loadAd on this instance
     * reports the same error at once.
     */
    private var loadError: MaxAdapterError? = null
    private var loadedAd: MediationAd? = null
    /**
     * Set when takeAd has handed the loaded ad to the registry once; the next takeAd that finds no
     * applied ad then destroys it instead.
     */
    private var adKept = false
    /**
     * The bridge the current load answers to; loadAd sets it only after the floor parses, and
     * error paths and takeAd clear it.
     */
    private var bridge: CASBridgeMediationAdapter? = null

    /**
     * Reads the placement id as a CPM floor, retrying with commas turned into dots so "1,5" gives
     * 1.5; returns null when both parses fail.
     */
    private fun parseFloor(value: String): Double? {
        return try {
            value.toDouble()
        } catch (e: Throwable){
            try {
                value.replace(',', '.').toDouble()
            } catch (e: Throwable) {
                null
            }
        }
    }

    /**
     * State is reset under the lock, but the error goes to the bridge that was bound only after
     * the lock is released.
     */
    override fun onAdFailedToLoad(request: MediationRequest, error: AdError) {
        val loadError = error.toMaxAdapterError()
        lock.lock()
        this.loadError = loadError
        this.pendingRequest = null
        this.loadListener = null
        val bridge = bridge
        this.bridge = null
        lock.unlock()
        bridge?.onLoadError(loadError)
    }

    /**
     * Reached through CoreAdapterRegistry.takeLoadedAd, which has already removed this adapter
     * from the registry map.
     */
    fun takeAd(unitId: String, ad: MaxAd?): MediationAd? {
        lock.lock()

        val bridge = bridge
        val bridgeAd = bridge?.activeAd

        // An ad already applied to the bridge is returned as is; the bridge stays bound, so loadAd
        // keeps rejecting new loads with INTERNAL_ERROR.
        if (bridgeAd != null) {
            lock.unlock()
            if (MediationApi.isLogEnabled()) Log.i("CAS.AI_C", "(DEBUG) Core adapter applied loaded ad to MAX for $unitId")
            return bridgeAd
        }

        val loadedAd = loadedAd
        if (loadedAd == null) {
            lock.unlock()
            if (MediationApi.isLogEnabled()) Log.d("CAS.AI_C", "(DEBUG) Core adapter have no loaded ad for $unitId")
            return null
        }
        // Unbinding means a later onAdLoaded only stores its ad and reports to no bridge.
        this.bridge = null

        // A bid never turned into content is dropped and reported lost, priced from the winning
        // MaxAd: revenue 0.0025 gives 2.5, and a negative revenue gives 0.
        if (loadedAd is MediationBid) {
            this.loadedAd = null
            lock.unlock()
            try {
                if (ad != null) {
                    loadedAd.notifyLoss(102, max(ad.revenue * 1000.0, 0.0), ad.getNetworkId())
                } else {
                    loadedAd.notifyLoss(102, 0.0, 33)
                }
            } catch (e: Throwable) {
                // A failure while reporting the loss is only logged, and takeAd still returns
                // null.
                Log.println(Log.ERROR, "CAS.AI", logTag + ": Notice loss: " + Log.getStackTraceString(e))
            }
        } else if (adKept) {
            // The ad was already kept once for a later MAX request, so it is released now
            this.loadedAd = null
            adKept = false
            lock.unlock()

            try {
                loadedAd.destroy()
            } catch (e: Throwable) {
                Log.w("CAS.AI_C", "Destroy ad failed", e)
            }
        } else {
            // Keep the loaded ad once so the next MAX request can still use it
            adKept = true
            lock.unlock()

            // The registry puts this adapter back under unitId so the next take reaches the adKept
            // branch; if another adapter already holds the slot, the ad is destroyed there
            // instead.
            CoreAdapterRegistry.keepLoadedAd(unitId, this, loadedAd)
        }

        if (MediationApi.isLogEnabled()) Log.d("CAS.AI_C", "(DEBUG) Core adapter loss in MAX for $unitId")
        return null
    }

    /**
     * The checks run in order: an ad already applied in the current bridge, a recorded error, a
     * network mismatch, then an unparsable floor. Each one reports to the new bridge and returns.
     */
    fun loadAd(
        bridge: CASBridgeMediationAdapter,
        params: MaxAdapterResponseParameters,
        wrapper: AdapterBridge,
        format: MaxAdFormat,
        netName: String
    ) {
        lock.lock()

        val ad = this.bridge?.activeAd
        if (ad != null) {
            lock.unlock()
            if (MediationApi.isLogEnabled() && CasSettingsHolder.settings.debugMode) {
                Log.println(
                    Log.DEBUG,
                    "CAS.AI",
                    wrapper.logTag + ": (DEBUG) Skip load with ad already applied in bridge"
                )
            }
            bridge.onLoadError(MaxAdapterError.INTERNAL_ERROR)
            return
        }
        // From here the previous bridge gets no more callbacks, even if this load is then
        // rejected.
        this.bridge = null

        val loadError = loadError
        if (loadError != null) {
            lock.unlock()
            if (MediationApi.isLogEnabled() && CasSettingsHolder.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", wrapper.logTag + ": (DEBUG) Skip load with error")
            }
            bridge.onLoadError(loadError)
            return
        }
        if (this.netName != netName) {
            lock.unlock()
            if (MediationApi.isLogEnabled()) {
                Log.println(
                    Log.WARN,
                    "CAS.AI", wrapper.logTag + ": " +
                            "(DEBUG) Load skipped for different network: $netName " +
                            "current ${this.netName}"
                )
            }
            bridge.onLoadError(MaxAdapterError.NO_FILL)
            return
        }

        // The floor is kept on the bridge so onAdLoaded can compare against it; for example "0,8"
        // becomes 0.8.
        bridge.floor = parseFloor(params.thirdPartyAdPlacementId)
        if (bridge.floor == null) {
            lock.unlock()
            if (MediationApi.isLogEnabled() && CasSettingsHolder.settings.debugMode) {
                Log.println(
                    Log.DEBUG,
                    "CAS.AI",
                    wrapper.logTag + ": (DEBUG) Skip load with invalid floor"
                )
            }
            bridge.onLoadError(MaxAdapterError.INVALID_CONFIGURATION)
            return
        }
        this.bridge = bridge

        // Joining a running request: a stored ad is replayed at once, otherwise its callback now
        // reaches the newly bound bridge.
        val loadRequest = pendingRequest
        if (loadRequest != null) {
            val loadedAd = loadedAd
            lock.unlock()
            if (loadedAd != null) onAdLoaded(loadRequest, loadedAd)
            return
        }
        val adFormat = wrapper.format
        val newRequest = MediationApi.createRequest(adFormat)
        // Set under the lock before the request is configured, so a concurrent loadAd joins this
        // request instead of creating a second one.
        pendingRequest = newRequest
        lock.unlock()
        wrapper.logAdParameters(params)

        CoreAdapterRegistry.getSdk()?.let { sdk ->
            AppLovinExtras.applyPreLoad(sdk)
        }

        newRequest.setSourceId(33)

        // with_waterfall defaults to 1, and any other value marks the request bid-only.
        if (params.customParameters.getInt("with_waterfall", 1) != 1) {
            newRequest.setParameter("cas_mediation_bid_only", true)
        }

        if (adFormat.isBannerType) {
            CoreAdapterRegistry.applyAdaptiveSize(newRequest, params, format, bridge.context)
        } else if (adFormat == AdFormat.NATIVE) {
            CoreAdapterRegistry.applyNativeOptions(newRequest, params)
        }
        // The callback is attached only after the source id, parameters and size or native options
        // are set.
        newRequest.attachCallback(this)
    }

    /**
     * Falls back to "Unbind" when no bridge or wrapper is bound.
     */
    override val logTag: String
        get() = bridge?.wrapper?.logTag ?: "Unbind"

    /**
     * The ad is stored first, so a later loadAd or takeAd can still use it when no bridge is bound
     * or the checks below reject it.
     */
    override fun onAdLoaded(request: MediationRequest, ad: MediationAd) {
        lock.lock()
        loadListener = null
        loadedAd = ad
        val bridge = bridge
        if (bridge != null) {
            val floor = bridge.floor
            val wrapperAdapter = bridge.wrapper

            if (floor == null || wrapperAdapter == null) {
                this.bridge = null
                lock.unlock()
                bridge.onLoadError(MaxAdapterError.INVALID_CONFIGURATION)
                return
            }

            // An ad at 0.5 CPM against a floor of 0.8 gives NO_FILL. loadedAd and pendingRequest
            // stay set, so a later loadAd with a lower floor replays this ad.
            if (ad.costPerMille < floor) {
                this.bridge = null
                lock.unlock()
                if (MediationApi.isLogEnabled() && CasSettingsHolder.settings.debugMode) {
                    Log.println(
                        Log.DEBUG,
                        "CAS.AI",
                        wrapperAdapter.logTag + ": " +
                                "(DEBUG) Skip load ad bellow floor: " + floor
                    )
                }
                bridge.onLoadError(MaxAdapterError.NO_FILL)
                return
            }

            // A MediationBid is only a bid, so its content is loaded through a second auction.
            // Replacing pendingRequest makes later loads join that auction.
            if (ad is MediationBid) {
                loadedAd = null
                if (MediationApi.isLogEnabled() && CasSettingsHolder.settings.debugMode) {
                    Log.println(Log.DEBUG, "CAS.AI", wrapperAdapter.logTag + ": (DEBUG) Select loaded bid and try load ad content")
                }
                val newRequest = MediationApi.createBidContentRequest(ad, this, request)
                pendingRequest = newRequest
                lock.unlock()

                try {
                    // notifyWon runs outside the lock; if it throws, the content request is
                    // dropped and the bound bridge gets INTERNAL_ERROR.
                    ad.notifyWon(newRequest, 0.001, 5)
                } catch (e : Throwable) {
                    pendingRequest = null
                    val currentBridge = this.bridge ?: return
                    currentBridge.wrapper?.let { wrapper ->
                        Log.println(
                            Log.ERROR,
                            "CAS.AI",
                            wrapper.logTag + ": Load ad content failed: " + Log.getStackTraceString(e)
                        )
                    }
                    currentBridge.onLoadError(MaxAdapterError.INTERNAL_ERROR)
                    this.bridge = null
                }
                return
            }

            // The ad is applied to the bridge, which stays bound, so takeAd will return it and
            // loadAd rejects new loads until then.
            bridge.activeAd = ad
            loadedAd = null
            pendingRequest = null
            lock.unlock()

            CoreAdapterRegistry.getSdk()?.let { sdk ->
                AppLovinExtras.applyPostLoad(sdk)
            }

            if (MediationApi.isLogEnabled() && CasSettingsHolder.settings.debugMode) {
                Log.println(
                    Log.DEBUG,
                    "CAS.AI",
                    wrapperAdapter.logTag + ": " +
                            "(DEBUG) Loaded ad content " + AdSourceNames.getName(ad.sourceId)
                )
            }
            wrapperAdapter.attachListener(request, ad)
            return
        }
        // With no bridge bound, the ad simply waits in loadedAd.
        lock.unlock()
        if (MediationApi.isLogEnabled() && CasSettingsHolder.settings.debugMode) {
            Log.println(
                Log.DEBUG,
                "CAS.AI",
                logTag + ": (DEBUG) Ad loaded but bridge is null"
            )
        }
    }

    /**
     * The content listener stored here is cleared again by onAdLoaded and onAdFailedToLoad.
     */
    override fun onLoadStarted(request: MediationRequest, content: AdLoadResult?) {
        loadListener = content
    }

}
