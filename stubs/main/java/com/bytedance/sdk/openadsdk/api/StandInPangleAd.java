// Stand-in helper (no Pangle class): a test ad made from the request, with its bid notices and the main-thread load.
package com.bytedance.sdk.openadsdk.api;

import android.os.Handler;
import android.os.Looper;
import java.util.HashMap;
import java.util.Map;

public abstract class StandInPangleAd implements PangleAd, PAGClientBidding {
    /** The test price of a bid ad, in $ CPM. */
    static final double TEST_PRICE = 1.0;

    private final Map<String, Object> extraInfo = new HashMap<>();
    /** The last bid notice: "win" or "loss", or null. */
    public String notice;

    protected StandInPangleAd(String slotId, PAGRequest request) {
        extraInfo.put("tag_id", slotId);
        // Only a bid (an ad string) carries a price.
        if (request.getAdString() != null) extraInfo.put("price", TEST_PRICE);
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Loads on the main thread: the ad made by factory, or error 40001 when the slot id is empty. */
    protected static <N> void load(String slotId, PAGLoadListener<N> listener, java.util.function.Supplier<N> factory) {
        post(() -> {
            if (slotId == null || slotId.isEmpty()) listener.onError(40001, "Invalid slot id");
            else listener.onAdLoaded(factory.get());
        });
    }

    @Override public Object getExtraInfo(String key) { return extraInfo.get(key); }
    @Override public void win(Double price) { notice = "win"; }
    @Override public void loss(Double price, String reason, String winBidder) { notice = "loss"; }
}
