// Stand-in for AppLovin MAX's MaxNativeAd: the assets of a native ad an adapter hands to MAX.
package com.applovin.mediation.nativeAds;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import com.applovin.sdk.AppLovinSdk;
import java.util.List;

public class MaxNativeAd {
    private final Builder builder;
    private AppLovinSdk sdk;

    public MaxNativeAd(Builder builder) { this.builder = builder; }

    public String getTitle() { return builder.title; }
    public String getBody() { return builder.body; }
    public String getAdvertiser() { return builder.advertiser; }
    public String getCallToAction() { return builder.callToAction; }
    public float getMediaContentAspectRatio() { return builder.mediaContentAspectRatio; }
    public Double getStarRating() { return builder.starRating; }
    public View getMediaView() { return builder.mediaView; }
    public View getOptionsView() { return builder.optionsView; }
    public MaxNativeAdImage getIcon() { return builder.icon; }
    public MaxNativeAdImage getMainImage() { return builder.mainImage; }

    /** The SDK the ad renders and tracks with. */
    public AppLovinSdk getSdk() { return sdk; }
    public void setSdk(AppLovinSdk sdk) { this.sdk = sdk; }

    public boolean shouldPrepareViewForInteractionOnMainThread() { return true; }
    public boolean isContainerClickable() { return false; }
    public boolean prepareForInteraction(List<View> clickableViews, ViewGroup container) { return false; }

    /**
     * This builder has no ad format setter and no build method, unlike MAX's.
     */
    public static class Builder {
        String title, body, advertiser, callToAction;
        float mediaContentAspectRatio;
        Double starRating;
        View mediaView, optionsView;
        MaxNativeAdImage icon, mainImage;

        public Builder setTitle(String v) { title = v; return this; }
        public Builder setBody(String v) { body = v; return this; }
        public Builder setAdvertiser(String v) { advertiser = v; return this; }
        public Builder setCallToAction(String v) { callToAction = v; return this; }
        public Builder setMediaContentAspectRatio(float v) { mediaContentAspectRatio = v; return this; }
        public Builder setStarRating(Double v) { starRating = v; return this; }
        public Builder setMediaView(View v) { mediaView = v; return this; }
        public Builder setOptionsView(View v) { optionsView = v; return this; }
        public Builder setIcon(MaxNativeAdImage v) { icon = v; return this; }
        public Builder setMainImage(MaxNativeAdImage v) { mainImage = v; return this; }
    }

    public static class MaxNativeAdImage {
        private final Drawable drawable;
        private final Uri uri;

        public MaxNativeAdImage(Drawable drawable) { this.drawable = drawable; this.uri = null; }
        public MaxNativeAdImage(Uri uri) { this.drawable = null; this.uri = uri; }

        public Drawable getDrawable() { return drawable; }
        public Uri getUri() { return uri; }
    }
}
