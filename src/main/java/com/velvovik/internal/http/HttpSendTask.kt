package com.velvovik.internal.http

import adsconfig.CasSettingsHolder

import android.util.Log

import com.velvovik.mediation.LogTagged

import httpcall.HttpCall
import httpcall.HttpCallback

import java.io.IOException

import okhttp3.CacheControl
import okhttp3.Request
import okhttp3.Response

/**
 * One-shot task: the first run() takes the builder and clears it, so later runs return at once.
 * The task is also the HTTP callback, and it only logs the outcome, and only in debug mode.
 */
internal class HttpSendTask(
    private var builder: Request.Builder?,
    private val logger: LogTagged
) : Runnable, HttpCallback {

    /**
     * Failures go nowhere but the verbose log, with the full stack trace.
     */
    override fun onFailure(call: HttpCall, e: IOException) {
        val log = logger
        if (CasSettingsHolder.settings.debugMode) {
            Log.println(
                Log.VERBOSE,
                "CAS.AI",
                log.logTag + ": " + "Http response error from ${call.request().j().h()}" + ": " + Log.getStackTraceString(
                    e
                )
            )
        }
    }

    override fun onResponse(call: HttpCall, response: Response) {
        val log = logger
        if (CasSettingsHolder.settings.debugMode) {
            Log.println(
                Log.VERBOSE,
                "CAS.AI",
                log.logTag + ": " + "Http response ${response.m()} from ${call.request()
                    .j().h()}"
            )
        }
    }

    override fun run() {
        val current = builder ?: return
        // Clearing before enqueue means that a second run(), even one started from the callback,
        // finds null and sends nothing.
        builder = null

        current.enqueue(this, logger)
        current.e("Accept-Language", "en-US")
        current.cacheControl(CacheControl.o)
    }
}
