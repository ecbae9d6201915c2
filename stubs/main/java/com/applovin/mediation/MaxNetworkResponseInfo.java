// Stand-in for AppLovin MAX's MaxNetworkResponseInfo: one network's answer in a waterfall.
package com.applovin.mediation;

public class MaxNetworkResponseInfo {
    public enum AdLoadState { AD_LOAD_NOT_ATTEMPTED, AD_LOADED, FAILED_TO_LOAD }

    private final AdLoadState adLoadState;
    private final MaxMediatedNetworkInfo mediatedNetwork;

    public MaxNetworkResponseInfo(AdLoadState adLoadState, MaxMediatedNetworkInfo mediatedNetwork) {
        this.adLoadState = adLoadState;
        this.mediatedNetwork = mediatedNetwork;
    }

    public AdLoadState getAdLoadState() { return adLoadState; }
    public MaxMediatedNetworkInfo getMediatedNetwork() { return mediatedNetwork; }
}
