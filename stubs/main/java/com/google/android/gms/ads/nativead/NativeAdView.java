// Stand-in for Google Mobile Ads' NativeAdView: holds the asset views; setting the ad records its impression.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View headlineView, bodyView, callToActionView, iconView, advertiserView, storeView,
            priceView, starRatingView, imageView;
    private AdChoicesView adChoicesView;
    private MediaView mediaView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) { super(context); }

    public View getHeadlineView() { return headlineView; }
    /**
     * Setters only store the view; no click handling is attached as the SDK does.
     */
    public void setHeadlineView(View v) { headlineView = v; }
    public View getBodyView() { return bodyView; }
    public void setBodyView(View v) { bodyView = v; }
    public View getCallToActionView() { return callToActionView; }
    public void setCallToActionView(View v) { callToActionView = v; }
    public View getIconView() { return iconView; }
    public void setIconView(View v) { iconView = v; }
    public View getAdvertiserView() { return advertiserView; }
    public void setAdvertiserView(View v) { advertiserView = v; }
    public View getStoreView() { return storeView; }
    public void setStoreView(View v) { storeView = v; }
    public View getPriceView() { return priceView; }
    public void setPriceView(View v) { priceView = v; }
    public View getStarRatingView() { return starRatingView; }
    public void setStarRatingView(View v) { starRatingView = v; }
    public View getImageView() { return imageView; }
    public void setImageView(View v) { imageView = v; }
    public AdChoicesView getAdChoicesView() { return adChoicesView; }
    public void setAdChoicesView(AdChoicesView v) { adChoicesView = v; }
    public MediaView getMediaView() { return mediaView; }
    public void setMediaView(MediaView v) { mediaView = v; }

    /**
     * Records the impression at once, even off screen, unlike the SDK, which waits for the view to
     * be shown.
     */
    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
        if (ad != null) ad.recordImpression();
    }
}
