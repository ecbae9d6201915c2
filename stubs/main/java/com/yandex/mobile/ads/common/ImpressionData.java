// Stand-in for Yandex Mobile Ads' ImpressionData: the revenue of one impression, as JSON.
package com.yandex.mobile.ads.common;

public class ImpressionData {
    private final String rawData;

    public ImpressionData(String rawData) { this.rawData = rawData; }

    public String getRawData() { return rawData; }
}
