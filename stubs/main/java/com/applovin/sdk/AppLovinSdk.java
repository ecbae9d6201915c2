// Stand-in for AppLovin's AppLovinSdk: the SDK instance, holding the app context and the ad service.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static AppLovinSdk instance;

    private final Context context;
    private final AppLovinAdService adService = new AppLovinAdService();

    private AppLovinSdk(Context context) { this.context = context; }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk(context.getApplicationContext());
        return instance;
    }

    /** The context of the instance made by getInstance, for the views the stand-in makes. */
    public static synchronized Context requireContext() {
        if (instance == null) throw new IllegalStateException("AppLovin SDK is not initialized");
        return instance.context;
    }

    public AppLovinAdService getAdService() { return adService; }
}
