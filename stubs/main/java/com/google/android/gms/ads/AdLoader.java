// Stand-in for Google Mobile Ads' AdLoader: loads one test native ad made from the request.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final String unitId;
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final AdListener adListener;

    AdLoader(Builder builder) {
        unitId = builder.unitId;
        nativeListener = builder.nativeListener;
        adListener = builder.adListener;
    }

    public void loadAd(AdRequest request) {
        StandInAd.post(() -> {
            LoadAdError error = StandInAd.checkUnit(unitId);
            if (error != null) {
                if (adListener != null) adListener.onAdFailedToLoad(error);
                return;
            }
            NativeAd ad = new NativeAd(StandInAd.responseFor(unitId, request), unitId, adListener);
            if (nativeListener != null) nativeListener.onNativeAdLoaded(ad);
        });
    }

    public static class Builder {
        final String unitId;
        NativeAd.OnNativeAdLoadedListener nativeListener;
        AdListener adListener;

        public Builder(Context context, String unitId) { this.unitId = unitId; }

        /**
         * The options are ignored, while Google's AdLoader applies them to the native ads it
         * loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) { return this; }
        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) { nativeListener = listener; return this; }
        public Builder withAdListener(AdListener listener) { adListener = listener; return this; }
        public AdLoader build() { return new AdLoader(this); }
    }
}
