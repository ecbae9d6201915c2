// Stand-in for Pangle's PAGBannerRequest.
package com.bytedance.sdk.openadsdk.api.banner;

import com.bytedance.sdk.openadsdk.api.PAGRequest;

public class PAGBannerRequest extends PAGRequest {
    private final PAGBannerSize size;

    public PAGBannerRequest(PAGBannerSize size) { this.size = size; }

    public PAGBannerSize getSize() { return size; }
}
