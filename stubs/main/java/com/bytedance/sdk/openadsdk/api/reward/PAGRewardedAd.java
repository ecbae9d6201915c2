// Stand-in for Pangle's PAGRewardedAd: a test ad made from the request; showing reports shown, reward, then dismissed.
package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;
import com.bytedance.sdk.openadsdk.api.StandInPangleAd;

public class PAGRewardedAd extends StandInPangleAd {
    private PAGRewardedAdInteractionListener listener;

    PAGRewardedAd(String slotId, PAGRewardedRequest request) { super(slotId, request); }

    public static void loadAd(String slotId, PAGRewardedRequest request, PAGRewardedAdLoadListener listener) {
        load(slotId, listener, () -> new PAGRewardedAd(slotId, request));
    }

    public void setAdInteractionListener(PAGRewardedAdInteractionListener listener) { this.listener = listener; }

    public void show(Activity activity) {
        post(() -> {
            PAGRewardedAdInteractionListener l = listener;
            if (l == null) return;
            l.onAdShowed();
            // Always grants 1 "coins" at once, while Pangle grants the slot's configured reward
            // after the video is watched.
            l.onUserEarnedReward(new PAGRewardItem(1, "coins"));
            l.onAdDismissed();
        });
    }
}
