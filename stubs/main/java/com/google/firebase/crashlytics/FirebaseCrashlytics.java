// Stand-in for Firebase Crashlytics (a Google crash-report service): logs each exception it receives.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * Only logs to logcat; no report is sent.
     */
    public void recordException(Throwable throwable) {
        Log.e("FirebaseCrashlytics", "recordException", throwable);
    }
}
