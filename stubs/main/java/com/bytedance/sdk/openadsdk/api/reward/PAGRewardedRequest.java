// Stand-in for Pangle's PAGRewardedRequest.
package com.bytedance.sdk.openadsdk.api.reward;

import com.bytedance.sdk.openadsdk.api.PAGRequest;
import java.util.Map;

public class PAGRewardedRequest extends PAGRequest {
    private Map<String, Object> extraInfo;

    public Map<String, Object> getExtraInfo() { return extraInfo; }
    public void setExtraInfo(Map<String, Object> extraInfo) { this.extraInfo = extraInfo; }
}
