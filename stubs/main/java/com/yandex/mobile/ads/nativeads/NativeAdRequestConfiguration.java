// Stand-in for Yandex Mobile Ads' NativeAdRequestConfiguration: the unit, bid and targeting of a native ad load.
package com.yandex.mobile.ads.nativeads;

import android.location.Location;
import java.util.List;
import java.util.Map;

public class NativeAdRequestConfiguration {
    final String adUnitId;
    final String biddingData;

    /**
     * Keeps only unit and bidding data; the builder's other settings, which the SDK sends with the
     * request, are dropped.
     */
    NativeAdRequestConfiguration(Builder b) {
        adUnitId = b.adUnitId;
        biddingData = b.biddingData;
    }

    public String getAdUnitId() { return adUnitId; }

    public static class Builder {
        final String adUnitId;
        String biddingData;
        boolean loadImages;
        Map<String, String> parameters;
        String age, gender;
        Location location;
        List<String> contextTags;

        public Builder(String adUnitId) { this.adUnitId = adUnitId; }

        public Builder setShouldLoadImagesAutomatically(boolean value) { loadImages = value; return this; }
        public Builder setParameters(Map<String, String> value) { parameters = value; return this; }
        public Builder setBiddingData(String value) { biddingData = value; return this; }
        public Builder setAge(String value) { age = value; return this; }
        public Builder setGender(String value) { gender = value; return this; }
        public Builder setLocation(Location value) { location = value; return this; }
        public Builder setContextTags(List<String> value) { contextTags = value; return this; }
        public NativeAdRequestConfiguration build() { return new NativeAdRequestConfiguration(this); }
    }
}
