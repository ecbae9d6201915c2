// Stand-in for Yandex Mobile Ads' RewardedAdLoader: loads a test rewarded ad for the unit on the main thread.
package com.yandex.mobile.ads.rewarded;

import android.content.Context;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.StandInYandexAd;

public class RewardedAdLoader {
    private RewardedAdLoadListener listener;

    /**
     * Context is ignored, unlike the SDK's loader.
     */
    public RewardedAdLoader(Context context) {}

    public void setAdLoadListener(RewardedAdLoadListener listener) { this.listener = listener; }

    public void loadAd(AdRequestConfiguration configuration) {
        StandInYandexAd.post(() -> {
            RewardedAdLoadListener l = listener;
            if (l == null) return;
            AdRequestError error = StandInYandexAd.checkUnit(configuration.getAdUnitId());
            if (error != null) l.onAdFailedToLoad(error);
            else l.onAdLoaded(new RewardedAd());
        });
    }
}
