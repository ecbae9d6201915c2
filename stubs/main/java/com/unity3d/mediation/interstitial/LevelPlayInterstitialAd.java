// Stand-in for LevelPlay's LevelPlayInterstitialAd: loads a test ad for the unit (priced at the bid floor when one is set); showing reports displayed, the impression, then closed.
package com.unity3d.mediation.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import java.util.UUID;

public class LevelPlayInterstitialAd {
    private final String adUnitId;
    private final Config config;
    private LevelPlayInterstitialAdListener listener;
    private LevelPlayAdInfo loadedInfo;

    public LevelPlayInterstitialAd(String adUnitId, Config config) {
        this.adUnitId = adUnitId;
        this.config = config;
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public void setListener(LevelPlayInterstitialAdListener listener) { this.listener = listener; }

    /** Fails with code 508 when the unit id is empty. */
    public void loadAd() {
        post(() -> {
            LevelPlayInterstitialAdListener l = listener;
            if (adUnitId == null || adUnitId.isEmpty()) {
                if (l != null) l.onAdLoadFailed(new LevelPlayAdError(508, "Ad unit id is empty"));
                return;
            }
            // The test price: the bid floor when one is set, else a $1 CPM; revenue is per impression.
            double cpm = config.bidFloor > 0 ? config.bidFloor : 1.0;
            loadedInfo = new LevelPlayAdInfo(UUID.randomUUID().toString(), adUnitId, "ironSource",
                    "test:" + adUnitId, "BID", cpm / 1000.0);
            if (l != null) l.onAdLoaded(loadedInfo);
        });
    }

    public boolean isAdReady() { return loadedInfo != null; }

    /**
     * This stub shows no screen: the loaded ad is taken at once, and displayed, the impression and
     * closed all fire in one main-thread task, while LevelPlay shows a full-screen ad and reports
     * closed only when the user dismisses it.
     */
    public void showAd(Activity activity) {
        LevelPlayAdInfo info = loadedInfo;
        loadedInfo = null;
        post(() -> {
            LevelPlayInterstitialAdListener l = listener;
            if (info == null) {
                if (l != null) l.onAdDisplayFailed(new LevelPlayAdError(509, "No ad to show"), null);
                return;
            }
            if (l != null) l.onAdDisplayed(info);
            LevelPlay.reportImpression(info.getAuctionId(), info.getInstanceId(), info.getRevenue());
            if (l != null) l.onAdClosed(info);
        });
    }

    public static class Config {
        final double bidFloor;

        Config(double bidFloor) { this.bidFloor = bidFloor; }

        public static Config empty() { return new Config(0.0); }

        public static class Builder {
            private double bidFloor;

            public Builder setBidFloor(double floor) { bidFloor = floor; return this; }
            public Config build() { return new Config(bidFloor); }
        }
    }
}
