/*
 * Looks up an SDK class's getInstance(Context) and eventAdImpression(JSONObject) methods by
 * reflection and keeps the instance and the event method for later impression reports.
 */
package com.velvovik.internal.services

import android.content.Context
import org.json.JSONObject
import java.lang.reflect.Method

/**
 * Reaches the Tenjin SDK by reflection when the app includes it; impressions go to its event
 * method.
 */
class TenjinPlugin {

    @Volatile
    var instance: Any? = null

    @Volatile
    var eventMethod: Method? = null

    /** The SDK's instance, or null when the class is absent or has no instance yet. */
    fun createInstance(sdkClass: Class<*>?): Any? {
        sdkClass ?: return null
        // Fields change only after getInstance has been invoked; any failure, no attached
        // application included, returns null. A failing event-method lookup leaves both fields as
        // they were.
        return try {
            val context = ServiceLocator.contextService.application
            val created = sdkClass.getMethod("getInstance", Context::class.java).invoke(null, context)
            eventMethod = sdkClass.getMethod("eventAdImpression", JSONObject::class.java)
            instance = created
            created
        } catch (e: Throwable) {
            null
        }
    }
}
