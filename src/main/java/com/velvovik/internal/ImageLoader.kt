/*
 * Loads images off the main thread and sets them on ImageViews. A weak map from each view to its
 * latest URI decides on arrival whether a result still applies, so a newer load or a cancelRequest
 * makes an older one be dropped. http and https URIs go through the shared HTTP client; any other
 * URI is read through the content resolver.
 */
package com.velvovik.internal

import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.ImageView
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.sdk.base.BackgroundExecutor
import okhttp3.Request
import java.util.WeakHashMap

/**
 * Loads a native ad's images into their views: the bytes on the background thread, the bitmap on
 * the main thread. A view shows the image of its last request only.
 */
object ImageLoader {

    /**
     * Weak keys let a view be collected without cancelRequest. Every access is synchronized
     * because both the background and the main thread touch the map.
     */
    private val requests = WeakHashMap<ImageView, Uri>()

    @JvmStatic
    fun load(uri: Uri, view: ImageView) {
        synchronized(requests) { requests[view] = uri }
        BackgroundExecutor.execute {
            val bitmap = try {
                if (uri.scheme == "http" || uri.scheme == "https") {
                    ServiceLocator.httpClient.newCall(Request.Builder().url(uri.toString()).build()).execute().use {
                        it.body?.bytes()?.let { bytes -> BitmapFactory.decodeByteArray(bytes, 0, bytes.size) }
                    }
                } else {
                    view.context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                }
            } catch (e: Exception) {
                // Any failure, like a body that does not decode, leaves the view as it was.
                null
            }
            bitmap ?: return@execute
            BackgroundExecutor.postOnMainThread {
                val current = synchronized(requests) { requests[view] }
                // Compares against the view's latest request so a slow earlier load cannot
                // overwrite a newer image; a cancelled view reads null and is skipped.
                if (current == uri) view.setImageBitmap(bitmap)
            }
        }
    }

    @JvmStatic
    fun cancelRequest(view: ImageView) {
        synchronized(requests) { requests.remove(view) }
    }
}
