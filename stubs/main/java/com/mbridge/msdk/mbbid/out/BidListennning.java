// Stand-in for Mintegral's BidListennning (the SDK's spelling).
package com.mbridge.msdk.mbbid.out;

public interface BidListennning {
    void onFailed(String message);
    void onSuccessed(BidResponsed response);
}
