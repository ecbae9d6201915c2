// Stand-in for LevelPlay's LevelPlayImpressionData: the revenue of one impression.
package com.unity3d.mediation.impression;

public class LevelPlayImpressionData {
    private final String auctionId;
    private final String instanceId;
    private final String adNetwork;
    private final String precision;
    private final Double revenue;

    public LevelPlayImpressionData(String auctionId, String instanceId, String adNetwork, String precision, Double revenue) {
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
    /**
     * Built here from the instance id, while LevelPlay returns the creative id reported for the
     * impression.
     */
    public String getCreativeId() { return "test:" + instanceId; }
    public Double getRevenue() { return revenue; }
}
