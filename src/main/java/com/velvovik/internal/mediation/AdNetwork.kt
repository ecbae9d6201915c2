/*
 * Describes one mediation network and builds its adapter lazily by reflection from a fixed table
 * of ids and class names. getAdapter is the only path to the adapter. For id 33 it hands back the
 * ServiceLocator main adapter. Otherwise it returns the cached adapter or, when asked to load,
 * creates one under a lock shared by all networks and registers it with that adapter's config.
 * isEnabled and config both call getAdapter(true), so either can trigger that creation.
 */
package com.velvovik.internal.mediation

import ads.AdSourceNames
import com.velvovik.internal.content.AdapterInitializer
import com.velvovik.internal.main.AdUtils
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.core.SdkVersionInfo
import org.json.JSONObject

/**
 * One ad network of the mediation: its ids and names, and its adapter, made on first use from the
 * adapter class the project holds for the network (InvalidAdapter when there is none).
 */
class AdNetwork(val sourceId: Int, val id: Int, val name: String) {


    /** The adapter version the mediation config asks for. */
    var version: String = ""

    /** The network level that picks the units of the main config for this network. */
    val level: Int get() = id

    @Volatile
    var adapter: SdkVersionInfo? = null

    /**
     * Compares by identity with InvalidAdapter, so a network is enabled only when a real adapter
     * exists; calling this creates the adapter if none is cached yet.
     */
    fun isEnabled(): Boolean = getAdapter(true) !== InvalidAdapter

    /**
     * The network's adapter; with load, it is made when missing (else InvalidAdapter). Network 33 is
     * the main adapter of the core CAS id.
     */
    fun getAdapter(load: Boolean): SdkVersionInfo {
        if (id == 33) return ServiceLocator.getMainAdapter(AdUtils.coreCasId)
        adapter?.let { return it }
        if (!load) return InvalidAdapter
        // The second read inside the lock keeps two threads from each creating and registering an
        // adapter for the same network; because the lock is shared, creations of all networks run
        // one at a time.
        synchronized(lock) {
            adapter?.let { return it }
            // An id missing from the table gives a null class name, which createAdapter turns into
            // InvalidAdapter; that result is cached too, so the class is not searched for again.
            val created = createAdapter(ADAPTER_CLASSES[id])
            // The adapter is registered with its config under this network's id before it is
            // published in the field.
            created.config.setAdapter(id, created)
            adapter = created
            return created
        }
    }

    val config: AdapterInitializer get() = getAdapter(true).config

    override fun toString(): String = name

    companion object {
        val lock = Any()

        /** Adapter classes of the networks whose adapters the project holds, by network id. */
        private val ADAPTER_CLASSES = mapOf(
            0 to "com.velvovik.adapters.google.GoogleAdapter",
            5 to "com.velvovik.adapters.applovin.AppLovinAdapter",
            8 to "com.velvovik.adapters.exchange.ExchangeAdapter",
            14 to "com.velvovik.adapters.ironsource.IronSourceAdapter",
            15 to "com.velvovik.adapters.yandex.YandexAdapter",
            23 to "com.velvovik.adapters.mintegral.MintegralAdapter",
            24 to "com.velvovik.adapters.pangle.PangleAdapter"
        )

        /** The registered networks, index = network id; null slots are unknown ids. */
        val adapters = ArrayList<AdNetwork?>().apply {
            // The slot index equals the network id, so adapters[id] finds a network directly, and
            // sourceId and id are the same for every entry.
            for (id in 0..33) add(AdNetwork(id, id, AdSourceNames.getName(id)))
        }

        /** Stands for a network id nothing is registered for. */
        val fallback = AdNetwork(32, -1, "Custom").apply { adapter = InvalidAdapter }

        fun fromJson(json: JSONObject): AdNetwork = AdapterRegistry.fromJson(json)

        /**
         * The Kotlin object of the class, or a new instance; InvalidAdapter when the class is
         * missing or is no adapter.
         */
        private fun createAdapter(className: String?): SdkVersionInfo {
            className ?: return InvalidAdapter
            return try {
                val type = Class.forName(className)
                val instance = try {
                    // A Kotlin object exposes its singleton through a static INSTANCE field, read
                    // here with get(null); a class without that field falls back to its
                    // no-argument constructor.
                    type.getField("INSTANCE").get(null)
                } catch (e: NoSuchFieldException) {
                    type.getDeclaredConstructor().newInstance()
                }
                // A missing class, a missing constructor, any thrown error or an instance of
                // another type all yield InvalidAdapter instead of an exception.
                instance as? SdkVersionInfo ?: InvalidAdapter
            } catch (e: Throwable) {
                InvalidAdapter
            }
        }
    }
}
