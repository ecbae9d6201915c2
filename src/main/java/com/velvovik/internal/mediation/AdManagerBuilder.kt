/*
 * Gathers ad manager settings through chained with-calls and turns them into a manager. build
 * first hands back a never-ready manager in secondary processes. It then settles the CAS ID, using
 * "demo" when allowed, or else reports failure through the listener or an exception. Next it
 * reuses the manager held by the adapter for that ID or creates a ScreenAdManager, stores it on
 * CasSettingsHolder and returns it at once. applyBuilder then runs on a background thread to push
 * settings into ServiceLocator, register the listener and start initialization.
 */
package com.velvovik.internal.mediation

import ads.AdManagerCore
import ads.AdType
import ads.ConsentFlow
import ads.InitListener
import ads.InitResult
import android.app.Activity
import android.content.Context
import android.util.Log
import settings.CasSettingsHolder
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.sdk.ProcessChecker
import com.velvovik.sdk.base.BackgroundExecutor

internal class AdManagerBuilder: CasSettingsHolder.Builder {

    var casID = ""

    var listener: InitListener? = null

    var consentFlow: ConsentFlow? = null

    var prefix: String? = null

    var suffix: String? = null

    var allowDemo = false

    /**
     * Bit set of AdType flags, rebuilt by withAdTypes and passed only to a newly created
     * ScreenAdManager.
     */
    var adTypes = 0

    /**
     * Copied into ServiceLocator.extraParams by applyBuilder, replacing any value already stored
     * there under the same key.
     */
    val initConfig = HashMap<String, Any>()

    override fun withListener(initListener: InitListener): CasSettingsHolder.Builder {
        this.listener = initListener
        return this
    }

    override fun withCasId(casId: String): CasSettingsHolder.Builder {
        this.casID = casId
        return this
    }

    override fun withConsentFlow(flow: ConsentFlow): CasSettingsHolder.Builder {
        this.consentFlow = flow
        return this
    }

    override fun withAdTypes(vararg types: AdType): CasSettingsHolder.Builder {
        // Resetting first means only the latest call counts; flags are ORed, so types with flags 1
        // and 2 give 3, and an empty call leaves 0.
        this.adTypes = 0
        for (adType in types) {
            adTypes = adTypes or adType.flag
        }
        return this
    }

    override fun withDemoAllowed(allow: Boolean): CasSettingsHolder.Builder {
        allowDemo = allow
        return this
    }

    override fun build(context: Activity): AdManagerCore {
        // An Activity is a Context, so both entry points share one path.
        return build(context as Context)
    }

    fun build(context: Context): AdManagerCore {
        // Secondary processes get a placeholder and ServiceLocator is marked as not the main
        // process, so no adapter lookup or initialization happens there.
        if (!ProcessChecker.isMainProcess(context)) {
            Log.d("CAS.AI",
                "Second process initialized!\n" +
                        "The second process could be created by services such as Yandex App Metric.\n" +
                        "The code in the Application.onCreate() method runs for each processes.\n" +
                        "Make sure the third party libraries is initialized in the main process only.")
            ServiceLocator.isMainProcess = false
            return PlaceholderManager(casID)
        }
        if (casID.isEmpty()) {
            if (allowDemo) {
                casID = "demo"
            } else {
                val message = "The CAS ID cannot be empty. You can use `CAS.buildManager()." +
                        "withCasId(BuildConfig.APPLICATION_ID)` to set CAS ID for your application."
                Log.println(Log.ERROR, "CAS.AI", "Service: $message")
                // The local copy allows a smart cast. Without a listener the error is thrown; with
                // one, the listener gets a failed result carrying an "Invalid" placeholder, which
                // is also returned.
                val listener = listener
                if (listener == null) {
                    throw RuntimeException(message)
                } else {
                    val invalidManager = PlaceholderManager("Invalid")
                    listener.onResult(InitResult("Not registered ID",
                        invalidManager, null, false, 10))
                    return invalidManager
                }
            }
        }

        val adapter = ServiceLocator.findAdapter(casID)
        // When an adapter already registered for this ID holds a manager, repeated builds return
        // that same manager instead of a new one.
        val manager = adapter?.manager ?: ScreenAdManager(adTypes, casID)

        CasSettingsHolder.manager = manager
        // The manager is returned before applyBuilder runs, so the listener learns the outcome
        // only after background initialization.
        BackgroundExecutor.execute {
            applyBuilder(this@AdManagerBuilder, manager, context)
        }
        return manager
    }

    companion object {
        @JvmStatic
        fun applyBuilder(builder: AdManagerBuilder, manager: ScreenAdManager, context: Context) {
            for ((key, value) in builder.initConfig) {
                ServiceLocator.extraParams[key] = value
            }

            val prefix = builder.prefix
            if (prefix != null) {
                val suffix = builder.suffix
                // Example: prefix "game" and suffix "v2" give "game_v2", then cut to 25
                // characters; with no prefix the tag stays unchanged even if a suffix is set.
                val tag = if (suffix == null) prefix else "${prefix}_${suffix}"
                ServiceLocator.adManagerTag = tag.take(25)
            }

            ServiceLocator.attachContext(context)

            val consentManager = ServiceLocator.consentManager
            // A builder flow is installed when the consent manager has none yet.
            val consentFlow: ConsentFlow? = consentManager.consentFlow
                ?: builder.consentFlow?.also { consentManager.consentFlow = it }
            // A builder flow with auto present off removes the flow completely.
            if (consentFlow != null) {
                // Only a builder flow can switch auto present off or forward its settings; a null
                // activity or privacy URL leaves the current value, while debug geography and the
                // test-device flag are always copied.
                val builderFlow = builder.consentFlow
                if (builderFlow != null) {
                    if (!builderFlow.isAutoPresent) {
                        if (CasSettingsHolder.settings.debugMode) {
                            Log.println(Log.DEBUG, "CAS.AI", "Consent Flow: Auto present disabled")
                        }
                        consentManager.consentFlow = null
                    } else {
                        builderFlow.load()
                        builderFlow.activity?.let { consentFlow.activity = it }
                        builderFlow.privacyUrl?.let { consentFlow.privacyUrl = it }
                        consentFlow.debugGeography = builderFlow.debugGeography
                        consentFlow.isTestDeviceHashedId = builderFlow.isTestDeviceHashedId
                    }
                }
            }

            // Demo mode also follows from the "demo" ID that build substitutes for an empty one.
            ServiceLocator.isDemoMode = builder.allowDemo || manager.casId == "demo"

            val adapter = ServiceLocator.getOrCreateAdapter(manager.casId)
            adapter.manager = manager
            // The adapter's listener list is created on first use before the builder's listener is
            // appended.
            builder.listener?.let {
                if (adapter.listeners == null) {
                    adapter.listeners = ArrayList()
                }
                adapter.listeners?.add(it)
            }
            // Initialization starts only when initWithCasId returns a non-null result.
            adapter.config.initWithCasId(manager.casId, null)?.startInitialization()
        }
    }
}
