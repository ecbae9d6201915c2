// Stand-in for AppLovin MAX's MaxAd: a loaded ad.
package com.applovin.mediation;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.nativeAds.MaxNativeAd;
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
    /** The native ad of a native format, else null. */
    MaxNativeAd getNativeAd();
    /** The banner view showing the ad, else null. */
    MaxAdView getAdView();
}
