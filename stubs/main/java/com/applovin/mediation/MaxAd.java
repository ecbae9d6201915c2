// Stand-in for AppLovin MAX's MaxAd: a loaded ad.
package com.applovin.mediation;

import com.applovin.sdk.AppLovinSdkUtils;

public interface MaxAd {
    MaxAdWaterfallInfo getWaterfall();
    String getNetworkName();
    MaxAdFormat getFormat();
    AppLovinSdkUtils.Size getSize();
    String getAdUnitId();
    String getNetworkPlacement();
    double getRevenue();
    String getRevenuePrecision();
    String getCreativeId();
}
