// Stand-in for AppLovin's AppLovinIncentivizedInterstitial: preloads a test rewarded ad for a zone and plays it to the end when shown.
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import java.util.Collections;

public class AppLovinIncentivizedInterstitial {
    private final String zoneId;
    private AppLovinAd preloaded;

    /**
     * This stub ignores the sdk argument.
     */
    public AppLovinIncentivizedInterstitial(String zoneId, AppLovinSdk sdk) { this.zoneId = zoneId; }

    public AppLovinIncentivizedInterstitial(String zoneId) { this.zoneId = zoneId; }

    public void preload(AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (zoneId == null || zoneId.isEmpty()) {
                listener.failedToReceiveAd(-1);
                return;
            }
            preloaded = new AppLovinAd(zoneId);
            listener.adReceived(preloaded);
        });
    }

    /** Shows the given ad, or the preloaded one when ad is null: displayed, playback, reward, hidden. */
    public void show(AppLovinAd ad, AppLovinAdRewardListener rewardListener,
                     AppLovinAdVideoPlaybackListener videoListener,
                     AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        AppLovinAd shown = ad != null ? ad : preloaded;
        preloaded = null;
        if (shown == null) return;
        // No ad is played in this stub: every callback fires in one main-thread turn, reporting
        // full playback and a verified reward with an empty response.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (displayListener != null) displayListener.adDisplayed(shown);
            if (videoListener != null) {
                videoListener.videoPlaybackBegan(shown);
                videoListener.videoPlaybackEnded(shown, 100.0, true);
            }
            if (rewardListener != null) rewardListener.userRewardVerified(shown, Collections.emptyMap());
            if (displayListener != null) displayListener.adHidden(shown);
        });
    }
}
