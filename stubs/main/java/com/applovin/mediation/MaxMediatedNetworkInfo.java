// Stand-in for AppLovin MAX's MaxMediatedNetworkInfo: the adapter class of a mediated network.
package com.applovin.mediation;

public class MaxMediatedNetworkInfo {
    private final String adapterClassName;

    public MaxMediatedNetworkInfo(String adapterClassName) { this.adapterClassName = adapterClassName; }

    public String getAdapterClassName() { return adapterClassName; }
}
