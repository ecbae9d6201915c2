// Stand-in for Pangle's PAGSdk: initialization with the app context, and bidding tokens made from the request.
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;
import com.bytedance.sdk.openadsdk.api.StandInPangleAd;
import com.bytedance.sdk.openadsdk.api.bidding.PAGBiddingRequest;

public class PAGSdk {
    private static Context context;

    /**
     * Takes no config or callback and succeeds at once, unlike Pangle's init.
     */
    public static synchronized void init(Context appContext) { context = appContext.getApplicationContext(); }

    public static synchronized boolean isInitSuccess() { return context != null; }

    /** The context given to init, for the views the stand-in makes. */
    public static synchronized Context requireContext() {
        if (context == null) throw new IllegalStateException("Pangle SDK is not initialized");
        return context;
    }

    /** A token naming the slot (and banner size), or null when the slot id is empty. */
    public static void getBiddingToken(Context context, PAGBiddingRequest request, BiddingTokenCallback callback) {
        String slot = request.getSlotId();
        String size = request.getBannerSize() == null ? ""
                : ":" + request.getBannerSize().getWidth() + "x" + request.getBannerSize().getHeight();
        // A readable string built from the request, not the opaque token Pangle's SDK gives.
        String token = slot == null || slot.isEmpty() ? null : "pag:" + slot + size;
        StandInPangleAd.post(() -> callback.onBiddingTokenCollected(token));
    }
}
