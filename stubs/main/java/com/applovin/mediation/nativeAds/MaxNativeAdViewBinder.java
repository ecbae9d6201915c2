// Stand-in for AppLovin MAX's MaxNativeAdViewBinder: the layout a native ad view is built from.
package com.applovin.mediation.nativeAds;

public class MaxNativeAdViewBinder {
    private final int layoutResourceId;

    public MaxNativeAdViewBinder(int layoutResourceId) { this.layoutResourceId = layoutResourceId; }

    public int getLayoutResourceId() { return layoutResourceId; }
}
