// Stand-in for Mintegral's BaseExtraInterfaceForHandler: an ad handler that takes extra info.
package com.mbridge.msdk.out;

import org.json.JSONObject;

public interface BaseExtraInterfaceForHandler {
    void setExtraInfo(JSONObject info);
}
