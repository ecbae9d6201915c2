/*
 * Sends one HTTP request in the background and only logs its outcome. As a Runnable it passes its
 * request builder to an enqueue helper, with itself as the OkHttp Callback that gets the result.
 * The builder field is the only state, and clearing it on the first run makes every later run do
 * nothing. Response bodies are never read: a response is logged in debug mode and then closed.
 */
package com.velvovik.internal.http

import settings.CasSettingsHolder

import android.util.Log

import com.velvovik.mediation.LogTagged

import okhttp3.Call
import okhttp3.Callback

import java.io.IOException

import okhttp3.CacheControl
import okhttp3.Request
import okhttp3.Response

internal class HttpSendTask(
    private var builder: Request.Builder?,
    private val logger: LogTagged
) : Runnable, Callback {

    override fun onFailure(call: Call, e: IOException) {
        val log = logger
        if (CasSettingsHolder.settings.debugMode) {
            Log.println(
                Log.VERBOSE,
                "CAS.AI",
                log.logTag + ": " + "Http response error from ${call.request().url.host}" + ": " + Log.getStackTraceString(
                    e
                )
            )
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val log = logger
        if (CasSettingsHolder.settings.debugMode) {
            Log.println(
                Log.VERBOSE,
                "CAS.AI",
                log.logTag + ": " + "Http response ${response.code} from ${call.request()
                    .url.host}"
            )
        }
        // Closing the unread response frees its connection; nothing else is done with it.
        response.close()
    }

    override fun run() {
        // Taking the builder and nulling it in one step makes the task one-shot.
        val current = builder ?: return
        builder = null

        current.enqueue(this, logger)
        current.header("Accept-Language", "en-US")
        current.cacheControl(CacheControl.FORCE_NETWORK)
    }
}
