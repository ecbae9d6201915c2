// Stand-in for Yandex Mobile Ads' NativeAd: a test ad for the unit; binding it to a view reports its impression.
package com.yandex.mobile.ads.nativeads;

import android.view.View;
import com.yandex.mobile.ads.common.StandInYandexAd;

public class NativeAd {
    private final NativeAdAssets assets;
    private NativeAdEventListener listener;
    private boolean impressed;

    NativeAd(String adUnitId) { assets = new NativeAdAssets("Test ad", "Test ad for " + adUnitId, "Open"); }

    public NativeAdAssets getAdAssets() { return assets; }

    public void setNativeAdEventListener(NativeAdEventListener listener) { this.listener = listener; }

    public void bindNativeAd(View view) {
        // Impression fires on first bind, where the SDK waits until the ad is seen.
        if (impressed || listener == null) return;
        impressed = true;
        listener.onImpression(StandInYandexAd.testImpression());
    }
}
