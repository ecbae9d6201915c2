// Stand-in for Pangle's PAGLoadListener.
package com.bytedance.sdk.openadsdk.api;

public interface PAGLoadListener<N> {
    void onAdLoaded(N ad);
    void onError(int code, String message);
}
