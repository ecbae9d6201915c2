// Stand-in for Yandex Mobile Ads' RewardedAd: showing reports shown, the impression, the reward, then dismissed.
package com.yandex.mobile.ads.rewarded;

import android.app.Activity;
import com.yandex.mobile.ads.common.StandInYandexAd;

public class RewardedAd {
    private RewardedAdEventListener listener;

    RewardedAd() {}

    public void setAdEventListener(RewardedAdEventListener listener) { this.listener = listener; }

    public void show(Activity activity) {
        // Activity ignored; all four events fire at once, where the SDK waits on the user.
        StandInYandexAd.post(() -> {
            RewardedAdEventListener l = listener;
            if (l == null) return;
            l.onAdShown();
            l.onAdImpression(StandInYandexAd.testImpression());
            l.onRewarded(new Reward(1, "coins"));
            l.onAdDismissed();
        });
    }
}
