// Stand-in helper (no Google Mobile Ads class): a test full-screen ad made from a request, with the main-thread posting the stand-ins share.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class StandInAd {
    /** Test revenue of one impression: 1000 micros, a $1 CPM. */
    static final long TEST_VALUE_MICROS = 1000;

    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;

    protected StandInAd(String unitId, AdRequest request) {
        responseInfo = responseFor(unitId, request);
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static ResponseInfo responseFor(String unitId, AdRequest request) {
        String bid = request.adString == null ? "" : ":" + request.adString.hashCode();
        return new ResponseInfo("test:" + unitId + bid);
    }

    public static AdValue testValue() {
        return new AdValue(AdValue.PrecisionType.PRECISE, "USD", TEST_VALUE_MICROS);
    }

    /** Null when the unit id can load; otherwise the error the load reports. */
    public static LoadAdError checkUnit(String unitId) {
        if (unitId == null || unitId.isEmpty())
            return new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit id");
        return null;
    }

    /** Loads on the main thread: the ad made by factory, or the unit's error. */
    protected static <T> void load(String unitId, AdLoadCallback<T> callback, java.util.concurrent.Callable<T> factory) {
        post(() -> {
            LoadAdError error = checkUnit(unitId);
            if (error != null) {
                callback.onAdFailedToLoad(error);
                return;
            }
            try {
                callback.onAdLoaded(factory.call());
            } catch (Exception e) {
                callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, e.toString()));
            }
        });
    }

    public ResponseInfo getResponseInfo() { return responseInfo; }

    public FullScreenContentCallback getFullScreenContentCallback() { return fullScreenContentCallback; }
    public void setFullScreenContentCallback(FullScreenContentCallback callback) { fullScreenContentCallback = callback; }

    public OnPaidEventListener getOnPaidEventListener() { return onPaidEventListener; }
    public void setOnPaidEventListener(OnPaidEventListener listener) { onPaidEventListener = listener; }

    /**
     * Empty here, so the flag is ignored; the SDK applies immersive mode to the full-screen ad.
     */
    public void setImmersiveMode(boolean immersive) {}

    /** Shown, impression, paid value, reward (when a reward listener is given), dismissed. */
    protected void present(Activity activity, OnUserEarnedRewardListener rewardListener) {
        post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            OnPaidEventListener paid = onPaidEventListener;
            if (paid != null) paid.onPaidEvent(testValue());
            if (rewardListener != null) rewardListener.onUserEarnedReward(new RewardItem(1, "coins"));
            callback = fullScreenContentCallback;
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
