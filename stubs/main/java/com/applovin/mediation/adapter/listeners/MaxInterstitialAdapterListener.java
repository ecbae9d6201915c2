// Stand-in for AppLovin MAX's MaxInterstitialAdapterListener: how an adapter reports an interstitial to MAX.
package com.applovin.mediation.adapter.listeners;

import android.os.Bundle;
import com.applovin.mediation.adapter.MaxAdapterError;

public interface MaxInterstitialAdapterListener {
    void onInterstitialAdLoaded(Bundle extraInfo);
    void onInterstitialAdLoadFailed(MaxAdapterError error);
    void onInterstitialAdDisplayed(Bundle extraInfo);
    void onInterstitialAdDisplayFailed(MaxAdapterError error, Bundle extraInfo);
    void onInterstitialAdClicked();
    void onInterstitialAdHidden();
}
