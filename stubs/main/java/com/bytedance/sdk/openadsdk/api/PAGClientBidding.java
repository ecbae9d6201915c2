// Stand-in for Pangle's PAGClientBidding: win and loss notices of a bid ad.
package com.bytedance.sdk.openadsdk.api;

public interface PAGClientBidding {
    void win(Double price);
    void loss(Double price, String reason, String winBidder);
}
