// Stand-in for Google Mobile Ads' BaseAdView: a banner view that loads a test ad made from the request and reports its impression and paid value once it is on screen.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class BaseAdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private ResponseInfo responseInfo;
    private boolean impressed;
    private boolean destroyed;

    public BaseAdView(Context context) { super(context); }

    public void setAdSize(AdSize size) { adSize = size; }
    public AdSize getAdSize() { return adSize; }
    public String getAdUnitId() { return adUnitId; }
    public void setAdUnitId(String id) { adUnitId = id; }
    public AdListener getAdListener() { return adListener; }
    public void setAdListener(AdListener listener) { adListener = listener; }
    public OnPaidEventListener getOnPaidEventListener() { return onPaidEventListener; }
    public void setOnPaidEventListener(OnPaidEventListener listener) { onPaidEventListener = listener; }
    public ResponseInfo getResponseInfo() { return responseInfo; }

    public void loadAd(AdRequest request) {
        StandInAd.post(() -> {
            AdListener listener = adListener;
            // Without a listener nothing loads, while Google's view loads the ad anyway.
            if (destroyed || listener == null) return;
            // The ad size is never checked or used, while Google's view needs it set before
            // loading and sizes itself to it.
            LoadAdError error = StandInAd.checkUnit(adUnitId);
            if (error != null) {
                listener.onAdFailedToLoad(error);
                return;
            }
            responseInfo = StandInAd.responseFor(adUnitId, request);
            impressed = false;
            setBackgroundColor(Color.LTGRAY);
            listener.onAdLoaded();
            if (isAttachedToWindow()) reportImpression();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (responseInfo != null) reportImpression();
    }

    private void reportImpression() {
        if (impressed || destroyed) return;
        impressed = true;
        if (adListener != null) adListener.onAdImpression();
        if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(StandInAd.testValue());
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
        onPaidEventListener = null;
    }
}
