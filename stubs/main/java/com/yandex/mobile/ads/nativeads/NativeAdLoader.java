// Stand-in for Yandex Mobile Ads' NativeAdLoader: loads a test native ad for the unit on the main thread.
package com.yandex.mobile.ads.nativeads;

import android.content.Context;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.StandInYandexAd;

public class NativeAdLoader {
    private NativeAdLoadListener listener;

    /**
     * Context is ignored, unlike the SDK's loader.
     */
    public NativeAdLoader(Context context) {}

    public void setNativeAdLoadListener(NativeAdLoadListener listener) { this.listener = listener; }

    public void loadAd(NativeAdRequestConfiguration configuration) {
        StandInYandexAd.post(() -> {
            NativeAdLoadListener l = listener;
            if (l == null) return;
            AdRequestError error = StandInYandexAd.checkUnit(configuration.adUnitId);
            if (error != null) l.onAdFailedToLoad(error);
            else l.onAdLoaded(new NativeAd(configuration.adUnitId));
        });
    }
}
