// Stand-in for Yandex Mobile Ads' AppOpenAdEventListener.
package com.yandex.mobile.ads.appopenad;

import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.ImpressionData;

public interface AppOpenAdEventListener {
    void onAdShown();
    void onAdFailedToShow(AdError error);
    void onAdDismissed();
    void onAdClicked();
    void onAdImpression(ImpressionData impressionData);
}
