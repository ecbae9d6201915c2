/*
 * Posts runnables to a Handler bound to the main looper, so each runs later on the UI thread.
 */
package com.unity3d.scar.adapter.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the UI thread.
 */
public final class l_2 {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private l_2() {
    }

    public static void a(Runnable runnable) {
        MAIN.post(runnable);
    }
}
