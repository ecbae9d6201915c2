// Stand-in for Google Mobile Ads' RewardedAd: a test ad made from the request that rewards on show.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandInAd;

public class RewardedAd extends StandInAd {
    RewardedAd(String unitId, AdRequest request) { super(unitId, request); }

    public static void load(Context context, String unitId, AdRequest request, RewardedAdLoadCallback callback) {
        load(unitId, callback, () -> new RewardedAd(unitId, request));
    }

    /**
     * The reward is always 1 "coins", not the unit's configured reward.
     */
    public void show(Activity activity, OnUserEarnedRewardListener listener) { present(activity, listener); }
}
