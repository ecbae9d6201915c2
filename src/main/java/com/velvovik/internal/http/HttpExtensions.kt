/*
 * OkHttp extensions for the SDK's JSON traffic. enqueue and execute set fixed language and charset
 * headers, bypass the cache, build the request and log its URL when debugging. setJsonBody posts
 * JSON, gzipped on request, and readBody returns the text, inflating gzip bodies itself.
 * addUserAgent and setJsonBody act on the builder, so they must run before enqueue or execute
 * build the request.
 */
package com.velvovik.internal.http

import settings.CasSettingsHolder

import android.util.Log

import com.velvovik.internal.ThrowableFormatter
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.LogTagged
import com.velvovik.mediation.api.MediationApi

import okhttp3.Callback

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream

import okhttp3.CacheControl
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * When appInfo has no user agent the builder is returned unchanged.
 */
fun Request.Builder.addUserAgent() = apply {
    val appInfo = ServiceLocator.appInfo
    appInfo.userAgent?.let { agent ->
        header("User-Agent", agent)
    }
}

/**
 * Logs status, URL and elapsed ms in debug mode, then returns the body text, or null when the body
 * yields nothing.
 */
fun Response.readBody(): String? {
    // Elapsed time runs from when OkHttp sent the request to this call, so it includes any delay
    // before readBody was called.
    if (CasSettingsHolder.settings.debugMode) {
        Log.println(
            Log.VERBOSE,
            "CAS.AI",
            "Service: " + "Http response ${code} from ${request.url.host} [${System.currentTimeMillis() - sentRequestAtMillis} ms]"
        )
    }
    // A response without a body returns null without reading anything.
    val content = body ?: return null
    // A gzip header alone is not trusted: the payload is inflated only if it starts with the 0x1f
    // 0x8b magic bytes, otherwise GZIPInputStream would throw on it, so such bytes are decoded as
    // plain text.
    if (header("content-encoding") == "gzip") {
        // bytes() reads the whole body into memory and closes it.
        val bytes = content.bytes().let { data ->
            val hasPrefix = data.size >= 2 && data[0] == 0x1f.toByte() &&
                    data[1] == 0x8b.toByte()
            if (hasPrefix)
                ByteArrayOutputStream().use { out ->
                    GZIPInputStream(ByteArrayInputStream(data)).use { gzip ->
                        val buffer = ByteArray(1024)
                        // Copies in 1 KB chunks until read reports no more bytes.
                        var len = gzip.read(buffer)
                        while (len > 0) {
                            out.write(buffer, 0, len)
                            len = gzip.read(buffer)
                        }
                        out.toByteArray()
                    }
                }
            else data
        }
        // Uses the charset from the Content-Type and falls back to UTF-8 when it names none.
        return String(bytes, content.contentType()?.charset(Charsets.UTF_8) ?: Charsets.UTF_8)
    }
    // For other bodies, string() picks the charset itself and closes the body.
    return content.string()
}

/**
 * Asynchronous: the callback gets the result. The request is logged only when both the debug log
 * flag and debugMode are on.
 */
internal fun Request.Builder.enqueue(callback: Callback, logger: LogTagged) {
    // header() replaces any earlier value for the same name instead of adding a second one.
    header("Accept-Language", "en-US")
    header("Accept-Charset", "UTF-8")
    // FORCE_NETWORK makes every call skip the HTTP cache.
    cacheControl(CacheControl.FORCE_NETWORK)

    val request = build()
    if (MediationApi.isLogEnabled() && CasSettingsHolder.settings.debugMode) {
        Log.println(
            Log.VERBOSE, "CAS.AI",
            logger.logTag + ": " + "(D) Request: " + request.url
        )
    }

    // The callback runs on OkHttp's dispatcher thread, not on the main thread.
    ServiceLocator.httpClient.newCall(
        request
    ).enqueue(callback)
}

/**
 * Blocks the calling thread until the response arrives, so it must not run on the Android main
 * thread.
 */
internal fun Request.Builder.execute(logger: LogTagged): Response {
    header("Accept-Language", "en-US")
    header("Accept-Charset", "UTF-8")
    cacheControl(CacheControl.FORCE_NETWORK)

    val request = build()
    if (MediationApi.isLogEnabled() && CasSettingsHolder.settings.debugMode) {
        Log.println(
            Log.VERBOSE, "CAS.AI",
            logger.logTag + ": " + "(D) Request: " + request.url
        )
    }

    // The caller must close the returned Response; readBody does that when it reads the body.
    return ServiceLocator.httpClient.newCall(
        request
    ).execute()
}

internal fun Request.Builder.prepare() {
}

/**
 * Turns the builder into a POST. Each header it sets replaces any earlier value with the same
 * name.
 */
internal fun Request.Builder.setJsonBody(body: String, useGzip: Boolean) {
    // Kotlin encodes as UTF-8 here, which matches the charset=utf-8 declared below.
    var bytes = body.toByteArray()
    if (useGzip) {
        try {
            val sd = bytes.size
            // The Content-Encoding pair is added only after compress() returns. On failure the
            // error is logged and the original bytes go out with no gzip marking.
            bytes = bytes.compress()
            // Example: a 2,000-byte body that compresses without error goes out compressed with
            // Content-Encoding gzip; if compress throws, the same 2,000 bytes go out as they are.
            header("Content-Encoding", "gzip")
        } catch (e: Throwable) {
            Log.println(
                Log.ERROR, "CAS.AI",
                "Service: GZip body" + ThrowableFormatter.format(e, StringBuilder(": "))
            )
        }
    }
    header("Content-Type", "application/json; charset=utf-8")
    header("Accept", "application/json")

    // A null media type adds no Content-Type from the body, so the one set above stands.
    post(RequestBody.create(null, bytes))
}
