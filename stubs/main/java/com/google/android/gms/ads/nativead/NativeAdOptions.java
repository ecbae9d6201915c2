// Stand-in for Google Mobile Ads' NativeAdOptions.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

public class NativeAdOptions {
    NativeAdOptions() {}

    public static class Builder {
        /**
         * Every setter ignores its argument, so the built options carry nothing.
         */
        public Builder setAdChoicesPlacement(int placement) { return this; }
        public Builder setRequestMultipleImages(boolean value) { return this; }
        public Builder setVideoOptions(VideoOptions options) { return this; }
        public NativeAdOptions build() { return new NativeAdOptions(); }
    }
}
