/*
 * A map from instance id to the ad holding it sits behind every method. register claims an id with
 * putIfAbsent, and unregister frees it only for its holder. Each ironSource callback looks up the
 * id and passes the event to that ad. A load failure also removes the entry. Callbacks for an id
 * that no ad holds do nothing.
 */
package com.velvovik.adapters.ironsource

import ads.AdError
import com.ironsource.mediationsdk.logger.IronSourceError
import com.velvovik.mediation.MediationSourceAd
import com.velvovik.mediation.MediationAdInstance
import java.util.concurrent.ConcurrentHashMap

/**
 * Routes the callbacks of ironSource's demand-only API, which name only an instance id, to the ad
 * that requested that instance. One ad holds an instance id at a time.
 */
abstract class IronSourceAgentRegistry {

    private val instances = ConcurrentHashMap<String, MediationSourceAd>()

    abstract fun createAdInstance(id: String): MediationAdInstance

    /**
     * Takes the ad's instance id; false, after failing the ad, while another ad holds it.
     */
    fun register(ad: MediationSourceAd): Boolean {
        // ironSource (14) serves every instance.
        ad.sourceId = 14
        // putIfAbsent is atomic, so when two ads race for one id only one sees null. Registering
        // the same ad twice returns true.
        val holder = instances.putIfAbsent(ad.unitId, ad)
        if (holder == null || holder === ad) return true
        ad.onAdFailed(AdError(0, "Instance ${ad.unitId} is in use by another ad"))
        return false
    }

    /** Frees the ad's instance id; false when the ad did not hold it. */
    fun unregister(ad: MediationSourceAd): Boolean = instances.remove(ad.unitId, ad)

    fun onAdLoaded(instanceId: String) {
        instances[instanceId]?.onAdLoaded()
    }

    /** A failed instance is freed, so a later ad can request it again. */
    fun onLoadFailed(instanceId: String, error: IronSourceError) {
        // Removal and notification happen in one step, so a second failure for the same id finds
        // no entry and is dropped.
        instances.remove(instanceId)?.onAdFailed(error.fromIronSourceError())
    }

    fun onAdClicked(instanceId: String) {
        instances[instanceId]?.let { it.listener?.onAdClicked(it) }
    }

    fun onAdShown(instanceId: String) {
        instances[instanceId]?.let { it.listener?.onAdShown(it) }
    }
}
