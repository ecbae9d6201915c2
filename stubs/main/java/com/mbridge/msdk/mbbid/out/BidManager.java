// Stand-in for Mintegral's BidManager: bids for a unit on the main thread, a test bid at a $1 CPM, or "EXCEPTION_UNIT_NOT_FOUND" when the unit id is empty.
package com.mbridge.msdk.mbbid.out;

import android.os.Handler;
import android.os.Looper;
import com.mbridge.msdk.mbbid.common.BidResponsedEx;

public class BidManager {
    private final CommonBidRequestParams params;
    private BidListennning listener;

    public BidManager(CommonBidRequestParams params) { this.params = params; }

    public void setBidListener(BidListennning listener) { this.listener = listener; }

    public void bid() {
        new Handler(Looper.getMainLooper()).post(() -> {
            BidListennning l = listener;
            if (l == null) return;
            String unit = params.unitId;
            if (unit == null || unit.isEmpty()) l.onFailed("EXCEPTION_UNIT_NOT_FOUND");
            else l.onSuccessed(new BidResponsedEx("1.0", "mb:" + params.placementId + ":" + unit, "test:" + unit));
        });
    }
}
