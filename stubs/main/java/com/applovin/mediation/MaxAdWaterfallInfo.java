// Stand-in for AppLovin MAX's MaxAdWaterfallInfo: the network responses of one load.
package com.applovin.mediation;

import java.util.List;

public class MaxAdWaterfallInfo {
    private final List<MaxNetworkResponseInfo> networkResponses;

    public MaxAdWaterfallInfo(List<MaxNetworkResponseInfo> networkResponses) {
        this.networkResponses = networkResponses;
    }

    public List<MaxNetworkResponseInfo> getNetworkResponses() { return networkResponses; }
}
