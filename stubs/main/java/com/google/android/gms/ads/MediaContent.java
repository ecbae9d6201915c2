// Stand-in for Google Mobile Ads' MediaContent: a native ad's main image.
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

/**
 * Fixed false in this stub; the SDK reports whether the ad has video.
 */
public class MediaContent {
    private final float aspectRatio;
    private final Drawable mainImage;

    public MediaContent(float aspectRatio, Drawable mainImage) {
        this.aspectRatio = aspectRatio;
        this.mainImage = mainImage;
    }

    public float getAspectRatio() { return aspectRatio; }
    public boolean hasVideoContent() { return false; }
    public Drawable getMainImage() { return mainImage; }
}
