// Stand-in for Yandex Mobile Ads' AdRequestConfiguration: the unit and bid of a full-screen ad load.
package com.yandex.mobile.ads.common;

import java.util.Map;

public class AdRequestConfiguration {
    private final String adUnitId;
    private final String biddingData;
    private final Map<String, String> parameters;

    AdRequestConfiguration(Builder b) {
        adUnitId = b.adUnitId;
        biddingData = b.biddingData;
        parameters = b.parameters;
    }

    public String getAdUnitId() { return adUnitId; }
    public String getBiddingData() { return biddingData; }
    public Map<String, String> getParameters() { return parameters; }

    public static class Builder {
        final String adUnitId;
        String biddingData;
        Map<String, String> parameters;

        public Builder(String adUnitId) { this.adUnitId = adUnitId; }

        public Builder setBiddingData(String data) { biddingData = data; return this; }
        public Builder setParameters(Map<String, String> parameters) { this.parameters = parameters; return this; }
        public AdRequestConfiguration build() { return new AdRequestConfiguration(this); }
    }
}
