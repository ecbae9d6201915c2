// Stand-in for Mintegral's rewarded video listener: what a bidding rewarded video reports.
package com.mbridge.msdk.out;

public interface RewardVideoListener {
    void onVideoLoadSuccess();

    void onVideoLoadFail(String errorMsg);

    void onAdShow();

    void onVideoAdClicked();

    /** The video closed; completed when it played to the end (the reward is earned). */
    void onAdClose(boolean completed);
}
