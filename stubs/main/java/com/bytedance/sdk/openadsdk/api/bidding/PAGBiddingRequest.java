// Stand-in for Pangle's PAGBiddingRequest: what a bidding token is asked for.
package com.bytedance.sdk.openadsdk.api.bidding;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;

public class PAGBiddingRequest {
    private String slotId;
    private String adxId;
    private PAGBannerSize bannerSize;

    public String getSlotId() { return slotId; }
    public void setSlotId(String slotId) { this.slotId = slotId; }
    public String getAdxId() { return adxId; }
    public void setAdxId(String adxId) { this.adxId = adxId; }
    public PAGBannerSize getBannerSize() { return bannerSize; }
    public void setBannerSize(PAGBannerSize bannerSize) { this.bannerSize = bannerSize; }
}
