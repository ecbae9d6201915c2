// Stand-in for Google Mobile Ads' NativeAd: a test ad made from the request; set on a NativeAdView it reports its impression and paid value.
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandInAd;
import java.util.Collections;
import java.util.List;

public class NativeAd {
    private final ResponseInfo responseInfo;
    private final String unitId;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private MediaContent mediaContent = new MediaContent(16f / 9f, new ColorDrawable(Color.DKGRAY));
    private boolean impressed;

    public NativeAd(ResponseInfo responseInfo, String unitId, AdListener adListener) {
        this.responseInfo = responseInfo;
        this.unitId = unitId;
        this.adListener = adListener;
    }

    public ResponseInfo getResponseInfo() { return responseInfo; }
    /**
     * Assets are fixed test values, and icon, images, rating, store and price are always empty,
     * unlike the SDK, which returns what the ad carries.
     */
    public String getHeadline() { return "Test ad"; }
    public String getBody() { return "Test ad for " + unitId; }
    public String getCallToAction() { return "Open"; }
    public Double getStarRating() { return null; }
    public String getAdvertiser() { return "Google"; }
    public String getStore() { return null; }
    public String getPrice() { return null; }
    public Image getIcon() { return null; }
    public List<Image> getImages() { return Collections.emptyList(); }
    public MediaContent getMediaContent() { return mediaContent; }
    public OnPaidEventListener getOnPaidEventListener() { return onPaidEventListener; }
    public void setOnPaidEventListener(OnPaidEventListener listener) { onPaidEventListener = listener; }

    /**
     * Runs straight from NativeAdView.setNativeAd, with no visibility check as in the SDK; it
     * fires at most once and never after destroy clears the listener.
     */
    void recordImpression() {
        if (impressed || adListener == null) return;
        impressed = true;
        adListener.onAdImpression();
        if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(StandInAd.testValue());
    }

    public void destroy() {
        adListener = null;
        onPaidEventListener = null;
        mediaContent = null;
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
        public abstract Uri getUri();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
