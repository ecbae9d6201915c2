// Stand-in for IronSource's AdInfo: who served an ad and for how much.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
    private final String auctionId;
    private final String instanceId;
    private final String adNetwork;
    private final String precision;
    private final double revenue;

    public AdInfo(String auctionId, String instanceId, String adNetwork, String precision, double revenue) {
        this.auctionId = auctionId;
        this.instanceId = instanceId;
        this.adNetwork = adNetwork;
        this.precision = precision;
        this.revenue = revenue;
    }

    public String getAuctionId() { return auctionId; }
    public String getInstanceId() { return instanceId; }
    public String getAdNetwork() { return adNetwork; }
    public String getPrecision() { return precision; }
    public double getRevenue() { return revenue; }
}
