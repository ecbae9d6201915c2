// Stand-in for AppLovin's AppLovinAd: a loaded test ad for a zone or a bid token.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAd {
    private final String zoneId;

    public AppLovinAd(String zoneId) { this.zoneId = zoneId; }

    public String getZoneId() { return zoneId; }

    /** Reports a test ad on the main thread, or error -1 when the zone or token is empty. */
    static void load(String zoneId, AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (zoneId == null || zoneId.isEmpty()) listener.failedToReceiveAd(-1);
            else listener.adReceived(new AppLovinAd(zoneId));
        });
    }
}
