// Stand-in for LevelPlay's LevelPlayAdInfo: who served an ad and for how much.
package com.unity3d.mediation;

public class LevelPlayAdInfo {
    private final String auctionId;
    private final String instanceId;
    private final String adNetwork;
    private final String creativeId;
    private final String precision;
    private final double revenue;

    public LevelPlayAdInfo(String auctionId, String instanceId, String adNetwork, String creativeId,
                           String precision, double revenue) {
        this.auctionId = auctionId;
        this.instanceId = instanceId;
        this.adNetwork = adNetwork;
        this.creativeId = creativeId;
        this.precision = precision;
        this.revenue = revenue;
    }

    public String getAuctionId() { return auctionId; }
    public String getInstanceId() { return instanceId; }
    public String getAdNetwork() { return adNetwork; }
    public String getCreativeId() { return creativeId; }
    public String getPrecision() { return precision; }
    public double getRevenue() { return revenue; }
}
