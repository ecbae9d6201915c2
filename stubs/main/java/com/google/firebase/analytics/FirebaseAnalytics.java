// Stand-in for Firebase Analytics (a Google service): logs each event it receives, with its parameters.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    public static final class Event {
        public static final String AD_IMPRESSION = "ad_impression";
    }

    public static final class Param {
        public static final String AD_PLATFORM = "ad_platform";
        public static final String AD_SOURCE = "ad_source";
        public static final String AD_FORMAT = "ad_format";
        public static final String AD_UNIT_NAME = "ad_unit_name";
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";
    }

    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    /**
     * Only writes one logcat line with sorted keys; nothing is sent to Analytics.
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder(name);
        if (params != null) {
            for (String key : new java.util.TreeSet<>(params.keySet())) {
                text.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.i("FirebaseAnalytics", text.toString());
    }
}
