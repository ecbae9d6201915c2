/*
 * Serializes ad content loads: one request is active while later ones wait in a FIFO pending
 * queue, and native loaders are also kept in loadingLoaders. enqueueLoad either starts a request
 * or queues it. onRequestCompleted either fails every queued request on error or promotes the next
 * request that still has a callback and restarts it through enqueueLoad on a background thread.
 * Every change to the queue state happens under lock.
 */
package com.velvovik.internal.content

import ads.AdError
import settings.CasSettingsHolder
import android.util.Log
import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.BackgroundExecutor
import com.velvovik.internal.content.screen.RewardedUnit

internal class LoadQueue {

    private val lock = Any()
    private var activeRequest: ContentAdRequest? = null
    private var pending = ArrayDeque<ContentAdRequest>()
    private var loadingLoaders = ArrayList<BaseAdLoader<*>>()

    /**
     * The fields are swapped under the lock, and the old queue is notified only after the lock is
     * released, so a callback that enqueues again finds an empty queue. The active request itself
     * is not notified here.
     */
    fun failAll(error: AdError) {
        val queue: ArrayDeque<ContentAdRequest>
        synchronized(lock) {
            queue = this.pending
            pending = ArrayDeque()
            loadingLoaders = ArrayList()
            activeRequest = null
        }
        queue.forEach { it.onLoadFailed(error) }
    }

    fun onRequestCompleted(completedRequest: ContentAdRequest, error: AdError?) {
        if (error != null) {
            failAll(error)
            return
        }
        synchronized(lock) {
            val active = activeRequest
            // The queue advances when the finished request is the active one, when nothing is
            // active, or when the active one has lost its callback. Any other completion only
            // drops its loader.
            if (active == null || completedRequest === active || active.getCallback() == null) {
                if (pending.isEmpty()) {
                    if (CasSettingsHolder.settings.debugMode) {
                        Log.println(Log.VERBOSE, "CAS.AI","${completedRequest.logTag}: Load queue done with empty")
                    }
                    activeRequest = null
                    loadingLoaders.clear()
                    return
                }
                activeRequest = null
                // Requests without a callback are discarded during the search. If none has a
                // callback, activeRequest ends on the last one popped and is cleared below.
                while (pending.isNotEmpty()) {
                    val nextRequest = pending.removeFirst()
                    activeRequest = nextRequest
                    if (nextRequest.getCallback() != null) break
                }
                val nextRequest = activeRequest
                if (nextRequest != null) {
                    val nextLoader = nextRequest.getCallback() as? BaseAdLoader<*>
                    if (nextLoader != null) {
                        if (CasSettingsHolder.settings.debugMode) {
                            Log.println(Log.VERBOSE, "CAS.AI","${nextLoader.logTag}: Load queue continue, left ${pending.size}")
                        }
                        // activeRequest already points to nextRequest, so enqueueLoad takes its
                        // active === request branch and starts loading right away.
                        BackgroundExecutor.execute {
                            enqueueLoad(nextLoader, ServiceLocator.getMainAdapter(nextRequest.casId))
                        }
                        return
                    }
                }
                if (CasSettingsHolder.settings.debugMode) {
                    Log.println(Log.VERBOSE, "CAS.AI","${completedRequest.logTag}: Load queue done")
                }
                activeRequest = null
            } else {
                if (CasSettingsHolder.settings.debugMode) {
                    Log.println(Log.VERBOSE, "CAS.AI","${completedRequest.logTag}: Load queue completed not active request")
                }
                val callback = completedRequest.getCallback()
                if (callback != null) loadingLoaders.remove(callback)
            }
        }
    }

    fun enqueueLoad(loader: BaseAdLoader<*>, mainAd: MainAdAdapter) {
        val request = loader.request
        val nativeRequest = request.format == AdFormat.NATIVE
        request.setCallback(loader)
        val continueQueue: Boolean
        synchronized(lock) {
            val active = activeRequest
            // If nothing is active, this request becomes active. If the same request is already
            // active, it starts again. Any other request waits in pending and is added only once.
            if (active == null) {
                activeRequest = request
                if (nativeRequest) loadingLoaders.add(loader)
                continueQueue = true
            } else if (active === request) {
                continueQueue = true
            } else {
                if (!pending.contains(request)) {
                    pending.add(request)
                    if (nativeRequest) loadingLoaders.add(loader)
                }
                continueQueue = false
            }
        }
        if (continueQueue) {
            // initAdapter runs outside the lock. If it throws, the loader receives a
            // ContentLoadException and no start event is posted.
            try {
                request.setCallback(loader)
                request.initAdapter()
            } catch (e: Throwable) {
                loader.onAdFailedToLoad(request, ContentLoadException("Load ad content", e))
                return
            }
            // Rewarded units report as REWARDED, whatever the request format, to both tracker
            // event 0 and the listeners.
            val format = if (loader is RewardedUnit) AdFormat.REWARDED else request.format
            val eventInfo = mainAd.services.eventTracker.createEvent(0)
            if (eventInfo != null) {
                eventInfo.setFormat(format)
                eventInfo.setLoadMode(loader.loadMode)
                eventInfo.run()
            }
            mainAd.services.adListeners.postEvent(0, format, null)
        } else if (CasSettingsHolder.settings.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI","${request.logTag}: Another ad is already in the process of loading. The next loading will continue after the current one is completed.")
        }
    }

}
