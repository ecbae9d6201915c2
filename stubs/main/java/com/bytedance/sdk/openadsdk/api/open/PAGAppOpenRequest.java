// Stand-in for Pangle's PAGAppOpenRequest.
package com.bytedance.sdk.openadsdk.api.open;

import com.bytedance.sdk.openadsdk.api.PAGRequest;

public class PAGAppOpenRequest extends PAGRequest {
    private int timeout;

    /**
     * Stored but never read, while Pangle limits the load to this timeout.
     */
    public void setTimeout(int timeout) { this.timeout = timeout; }
}
