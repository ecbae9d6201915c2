// Stand-in for Pangle's BiddingTokenCallback.
package com.bytedance.sdk.openadsdk.api.init;

public interface BiddingTokenCallback {
    void onBiddingTokenCollected(String token);
}
