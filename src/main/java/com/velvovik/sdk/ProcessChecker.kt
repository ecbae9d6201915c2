/*
 * Decides whether the code runs in the app's main process by comparing the current process name
 * with the package name.
 */
package com.velvovik.sdk

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

object ProcessChecker {

    /**
     * True when this process is the app's main process (its name is the package name).
     */
    @JvmStatic
    fun isMainProcess(context: Context): Boolean {
        // Application.getProcessName exists from API 28. Older versions find this process by its
        // pid among the running app processes.
        val name = if (Build.VERSION.SDK_INT >= 28) Application.getProcessName() else {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            manager?.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
        }
        // A name that cannot be found counts as the main process.
        return name == null || name == context.packageName
    }
}
