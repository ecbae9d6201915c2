// Stand-in for Mintegral's bidding rewarded video handler: loads the video of a bid token for its placement and unit, on the main thread, and plays it to the end when shown.
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class MBBidRewardVideoHandler implements BaseExtraInterfaceForHandler {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final String unitId;
    private RewardVideoListener listener;
    private boolean ready;
    /** The extra info set last (the watermark), or null. */
    public JSONObject extraInfo;

    public MBBidRewardVideoHandler(Context context, String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) { this.listener = listener; }

    @Override
    public void setExtraInfo(JSONObject info) { extraInfo = info; }

    /** Loads the video of a token that the bid manager gave for this placement and unit. */
    public void loadFromBid(String bidToken) {
        main.post(() -> {
            if (listener == null) return;
            if (bidToken == null || bidToken.isEmpty()) listener.onVideoLoadFail("EXCEPTION_RETURN_EMPTY");
            else if (!bidToken.equals("mb:" + placementId + ":" + unitId)) listener.onVideoLoadFail("EXCEPTION_FILTER_BY_PLACEMENTID_INCONSISTENT");
            else {
                ready = true;
                listener.onVideoLoadSuccess();
            }
        });
    }

    /**
     * Plays nothing here: a loaded video reports shown, then closed as completed, at once, where
     * Mintegral plays the video and reports close when the user leaves it.
     */
    public void showFromBid() {
        main.post(() -> {
            if (listener == null || !ready) return;
            ready = false;
            listener.onAdShow();
            listener.onAdClose(true);
        });
    }
}
