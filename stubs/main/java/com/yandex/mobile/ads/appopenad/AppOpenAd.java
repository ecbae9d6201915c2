// Stand-in for Yandex Mobile Ads' AppOpenAd: showing reports shown, the impression, then dismissed.
package com.yandex.mobile.ads.appopenad;

import android.app.Activity;
import com.yandex.mobile.ads.common.StandInYandexAd;

public class AppOpenAd {
    private AppOpenAdEventListener listener;

    public void setAdEventListener(AppOpenAdEventListener listener) { this.listener = listener; }

    /**
     * Shows no screen, unlike Yandex; the events fire at once.
     */
    public void show(Activity activity) {
        StandInYandexAd.post(() -> {
            AppOpenAdEventListener l = listener;
            if (l == null) return;
            l.onAdShown();
            l.onAdImpression(StandInYandexAd.testImpression());
            l.onAdDismissed();
        });
    }
}
