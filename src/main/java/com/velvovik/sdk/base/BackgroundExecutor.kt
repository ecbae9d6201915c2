/*
 * Centralizes the SDK's threading. A single HandlerThread serializes background work, the main
 * handler carries UI work, and a cached pool runs blocking calls with a timeout. Delayed posts
 * return a RefreshController whose handler field records where it is pending. A caller can use it
 * to cancel the task, or to reschedule it onto another handler without the task running twice.
 */
package com.velvovik.sdk.base

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The SDK's threads: one background thread for loading and events, and the main thread for
 * callbacks and views. Delayed tasks come back as a RefreshController that cancels them.
 */
object BackgroundExecutor {

    /**
     * The thread is started at object initialization, so its looper exists before handler is built
     * from it.
     */
    private val thread = HandlerThread("CAS.AI").apply { start() }

    @JvmStatic
    val handler = Handler(thread.looper)

    @JvmStatic
    val mainHandler = Handler(Looper.getMainLooper())

    private val pool = Executors.newCachedThreadPool()

    private class Delayed(private val task: Runnable) : RefreshController {
        override var handler: Handler? = null
        override fun run() {
            // Clearing handler before running means isPending is false both while the task runs
            // and after it.
            handler = null
            task.run()
        }
    }

    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    /** Runs the task on the background thread. */
    @JvmStatic
    fun execute(task: Runnable) {
        handler.post(task)
    }

    /** Runs the task now when called off the main thread, else on the background thread. */
    @JvmStatic
    fun runInBackground(task: Runnable) {
        // From the main thread the task is queued. From any other thread, including the background
        // thread itself, it runs inline on the caller.
        if (isMainThread()) execute(task) else task.run()
    }

    /** Runs the task now on the main thread, or posts it there. */
    @JvmStatic
    fun runOnMainThread(task: Runnable) {
        if (isMainThread()) task.run() else mainHandler.post(task)
    }

    @JvmStatic
    fun postOnMainThread(task: Runnable) {
        mainHandler.post(task)
    }

    /** Posts the task on the background thread after delayMillis; the controller cancels it. */
    @JvmStatic
    fun schedule(delayMillis: Int, task: Runnable): RefreshController =
        post(handler, delayMillis.toLong(), task)

    /** Posts the task on the main thread after delayMillis. */
    @JvmStatic
    fun postCallbackDelayed(delayMillis: Int, task: Runnable): RefreshController =
        post(mainHandler, delayMillis.toLong(), task)

    private fun post(on: Handler, delay: Long, task: Runnable): RefreshController {
        // A task that already is a RefreshController is reused, so scheduling it again moves the
        // one post instead of adding a second.
        val controller = task as? RefreshController ?: Delayed(task)
        // Removes any earlier pending post of the same controller. A refresh rescheduled from 30
        // to 60 seconds therefore runs once.
        controller.handler?.removeCallbacks(controller)
        controller.handler = on
        on.postDelayed(controller, delay)
        return controller
    }

    /**
     * Runs the call on a pool thread and waits for it at most timeoutMillis; null on timeout or
     * failure.
     */
    @JvmStatic
    fun <T> callWithTimeout(timeoutMillis: Long, call: Callable<T>): T? = try {
        // get blocks the caller for up to timeoutMillis. On timeout the submitted call keeps
        // running on its pool thread, and only its result is dropped.
        pool.submit(call).get(timeoutMillis, TimeUnit.MILLISECONDS)
    } catch (e: Exception) {
        null
    }
}
