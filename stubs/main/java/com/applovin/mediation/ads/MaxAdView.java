// Stand-in for AppLovin MAX's MaxAdView: a banner view that loads a test ad made from its unit and format, and reports its revenue once on screen.
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxMediatedNetworkInfo;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final MaxAdViewConfiguration configuration;
    private final Map<String, String> extraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;
    private boolean revenuePaid;
    private boolean destroyed;

    /** Takes its context from the initialized SDK; throws when AppLovinSdk.getInstance was never called. */
    public MaxAdView(String adUnitId, MaxAdFormat format, MaxAdViewConfiguration configuration) {
        super(AppLovinSdk.requireContext());
        this.adUnitId = adUnitId;
        this.format = format;
        this.configuration = configuration;
    }

    public void setListener(MaxAdViewAdListener listener) { this.listener = listener; }
    public void setRevenueListener(MaxAdRevenueListener listener) { revenueListener = listener; }
    /**
     * This stub only stores the parameters and never reads them, whereas MAX applies them to its
     * loads.
     */
    public void setExtraParameter(String key, String value) { extraParameters.put(key, value); }

    /** The stand-in never refreshes on its own, so there is nothing to stop. */
    public void stopAutoRefresh() {}

    public void loadAd() {
        // This stub fetches nothing and settles on the next main-thread turn; with no listener set
        // it does nothing at all, whereas MAX still loads.
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxAdViewAdListener l = listener;
            if (destroyed || l == null) return;
            if (adUnitId == null || adUnitId.isEmpty()) {
                l.onAdLoadFailed(adUnitId, new TestError(-5603, "Ad Unit ID is invalid"));
                return;
            }
            loadedAd = new TestAd(this, adUnitId, format, sizeOf());
            revenuePaid = false;
            if (getChildCount() == 0) {
                android.view.View content = new android.view.View(getContext());
                content.setBackgroundColor(Color.LTGRAY);
                addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            l.onAdLoaded(loadedAd);
            if (isAttachedToWindow()) payRevenue();
        });
    }

    private AppLovinSdkUtils.Size sizeOf() {
        AppLovinSdkUtils.Size fixed = format.getSize();
        // Adaptive sizes here only swap in the configured width, which stays -1 if never set, and
        // keep the format's height; inline takes the larger of that height and the maximum, so 50
        // and 300 give 300. MAX derives the height from the width.
        switch (configuration.getAdaptiveType()) {
            case ANCHORED: return new AppLovinSdkUtils.Size(configuration.getAdaptiveWidth(), fixed.getHeight());
            case INLINE: return new AppLovinSdkUtils.Size(configuration.getAdaptiveWidth(),
                    Math.max(fixed.getHeight(), configuration.getInlineMaximumHeight()));
            default: return fixed;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loadedAd != null) payRevenue();
    }

    private void payRevenue() {
        if (revenuePaid || destroyed) return;
        revenuePaid = true;
        if (revenueListener != null) revenueListener.onAdRevenuePaid(loadedAd);
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        revenueListener = null;
    }

    private static final class TestError implements MaxError {
        private final int code;
        private final String message;

        TestError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override public int getCode() { return code; }
        @Override public String getMessage() { return message; }
        @Override public MaxAdWaterfallInfo getWaterfall() { return null; }
    }

    /** A test ad served by AppLovin itself at a $1 CPM. */
    private static final class TestAd implements MaxAd {
        private final MaxAdView view;
        private final String adUnitId;
        private final MaxAdFormat format;
        private final AppLovinSdkUtils.Size size;
        private final MaxAdWaterfallInfo waterfall = new MaxAdWaterfallInfo(Collections.singletonList(
                new MaxNetworkResponseInfo(MaxNetworkResponseInfo.AdLoadState.AD_LOADED,
                        new MaxMediatedNetworkInfo("com.applovin.mediation.adapters.AppLovinMediationAdapter"))));

        TestAd(MaxAdView view, String adUnitId, MaxAdFormat format, AppLovinSdkUtils.Size size) {
            this.view = view;
            this.adUnitId = adUnitId;
            this.format = format;
            this.size = size;
        }

        @Override public MaxAdWaterfallInfo getWaterfall() { return waterfall; }
        @Override public String getNetworkName() { return "AppLovin"; }
        @Override public MaxAdFormat getFormat() { return format; }
        @Override public AppLovinSdkUtils.Size getSize() { return size; }
        @Override public String getAdUnitId() { return adUnitId; }
        @Override public String getNetworkPlacement() { return adUnitId; }
        @Override public double getRevenue() { return 0.001; }
        @Override public String getRevenuePrecision() { return "exact"; }
        @Override public String getCreativeId() { return "test:" + adUnitId; }
        @Override public MaxNativeAd getNativeAd() { return null; }
        @Override public MaxAdView getAdView() { return view; }
    }
}
