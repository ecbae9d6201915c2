// Stand-in for Pangle's PAGRequest: the ad string (bid response) a load carries.
package com.bytedance.sdk.openadsdk.api;

public class PAGRequest {
    private String adString;

    public String getAdString() { return adString; }
    public void setAdString(String adString) { this.adString = adString; }
}
