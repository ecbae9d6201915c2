// Stand-in for Pangle's PangleAd: a loaded ad with its extra info.
package com.bytedance.sdk.openadsdk.api;

public interface PangleAd {
    Object getExtraInfo(String key);
}
