// Stand-in for AppLovin MAX's MaxNativeAdAdapterListener: how an adapter reports a native ad to MAX.
package com.applovin.mediation.adapter.listeners;

import android.os.Bundle;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.nativeAds.MaxNativeAd;

public interface MaxNativeAdAdapterListener {
    void onNativeAdLoaded(MaxNativeAd ad, Bundle extraInfo);
    void onNativeAdLoadFailed(MaxAdapterError error);
    void onNativeAdDisplayed(Bundle extraInfo);
    void onNativeAdClicked();
}
