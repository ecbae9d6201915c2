// Stand-in for AppLovin's AppLovinAdService: loads a test ad for a bid token.
package com.applovin.sdk;

public class AppLovinAdService {
    public void loadNextAdForAdToken(String adToken, AppLovinAdLoadListener listener) {
        AppLovinAd.load(adToken, listener);
    }
}
