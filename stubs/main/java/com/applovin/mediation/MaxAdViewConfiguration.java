// Stand-in for AppLovin MAX's MaxAdViewConfiguration: adaptive banner settings.
package com.applovin.mediation;

public class MaxAdViewConfiguration {
    public enum AdaptiveType { ANCHORED, INLINE, NONE }

    final AdaptiveType adaptiveType;
    final int adaptiveWidth;
    final int inlineMaximumHeight;

    MaxAdViewConfiguration(Builder b) {
        adaptiveType = b.adaptiveType;
        adaptiveWidth = b.adaptiveWidth;
        inlineMaximumHeight = b.inlineMaximumHeight;
    }

    public static Builder builder() { return new Builder(); }

    public AdaptiveType getAdaptiveType() { return adaptiveType; }
    public int getAdaptiveWidth() { return adaptiveWidth; }
    public int getInlineMaximumHeight() { return inlineMaximumHeight; }

    public static class Builder {
        AdaptiveType adaptiveType = AdaptiveType.NONE;
        int adaptiveWidth = -1;
        int inlineMaximumHeight = -1;

        public Builder setAdaptiveType(AdaptiveType type) { adaptiveType = type; return this; }
        public Builder setAdaptiveWidth(int width) { adaptiveWidth = width; return this; }
        public Builder setInlineMaximumHeight(int height) { inlineMaximumHeight = height; return this; }
        public MaxAdViewConfiguration build() { return new MaxAdViewConfiguration(this); }
    }
}
