// Stand-in for AppLovin MAX's MaxNativeAdView: the view a MAX native ad renders into, with its view tracker.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.widget.FrameLayout;
import com.applovin.impl.mediation.ads.a_2;
import com.applovin.impl.mediation.ads.b_2;
import com.applovin.impl.sdk.k_2;
import com.applovin.impl.u2_2;

public class MaxNativeAdView extends FrameLayout {
    private b_2 adViewTracker;

    /**
     * This stub ignores the binder and inflates no layout, whereas MAX builds the view from it.
     */
    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) { super(context); }

    public b_2 getAdViewTracker() { return adViewTracker; }

    public void recycle() {
        if (adViewTracker != null) adViewTracker.a();
        adViewTracker = null;
    }

    /** Starts tracking the views of a loaded ad. */
    public void render(u2_2 ad, a_2.a_3 clickDelegate, k_2 sdk) {
        recycle();
        adViewTracker = new b_2(ad, this, clickDelegate, sdk);
    }
}
