// Stand-in for Pangle's PAGBannerAd: a test banner made from the request; its view reports shown once on screen.
package com.bytedance.sdk.openadsdk.api.banner;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import com.bytedance.sdk.openadsdk.api.StandInPangleAd;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

public class PAGBannerAd extends StandInPangleAd {
    private PAGBannerAdInteractionListener listener;
    private View bannerView;

    PAGBannerAd(String slotId, PAGBannerRequest request) { super(slotId, request); }

    public static void loadAd(String slotId, PAGBannerRequest request, PAGBannerAdLoadListener listener) {
        load(slotId, listener, () -> new PAGBannerAd(slotId, request));
    }

    public void setAdInteractionListener(PAGBannerAdInteractionListener listener) { this.listener = listener; }

    public View getBannerView() {
        if (bannerView == null) {
            // An empty gray frame, where Pangle's banner view shows the ad itself.
            bannerView = new FrameLayout(PAGSdk.requireContext()) {
                private boolean showed;

                @Override
                protected void onAttachedToWindow() {
                    super.onAttachedToWindow();
                    if (!showed && listener != null) {
                        showed = true;
                        listener.onAdShowed();
                    }
                }
            };
            bannerView.setBackgroundColor(Color.LTGRAY);
        }
        return bannerView;
    }

    public void destroy() {
        listener = null;
        bannerView = null;
    }
}
