// Stand-in for Pangle's PAGAppOpenAd: a test ad made from the request; showing reports shown, then dismissed.
package com.bytedance.sdk.openadsdk.api.open;

import android.app.Activity;
import com.bytedance.sdk.openadsdk.api.StandInPangleAd;

public class PAGAppOpenAd extends StandInPangleAd {
    private PAGAppOpenAdInteractionListener listener;

    PAGAppOpenAd(String slotId, PAGAppOpenRequest request) { super(slotId, request); }

    public static void loadAd(String slotId, PAGAppOpenRequest request, PAGAppOpenAdLoadListener listener) {
        load(slotId, listener, () -> new PAGAppOpenAd(slotId, request));
    }

    public void setAdInteractionListener(PAGAppOpenAdInteractionListener listener) { this.listener = listener; }

    public void show(Activity activity) {
        post(() -> {
            PAGAppOpenAdInteractionListener l = listener;
            if (l == null) return;
            l.onAdShowed();
            // Dismissed follows shown at once with nothing displayed, while Pangle waits for the
            // user to close the ad.
            l.onAdDismissed();
        });
    }
}
