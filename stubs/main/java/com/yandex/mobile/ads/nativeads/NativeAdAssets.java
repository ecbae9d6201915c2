// Stand-in for Yandex Mobile Ads' NativeAdAssets: a native ad's texts.
package com.yandex.mobile.ads.nativeads;

/**
 * Only three of the SDK's many asset texts.
 */
public class NativeAdAssets {
    private final String title;
    private final String body;
    private final String callToAction;

    NativeAdAssets(String title, String body, String callToAction) {
        this.title = title;
        this.body = body;
        this.callToAction = callToAction;
    }

    public String getTitle() { return title; }
    public String getBody() { return body; }
    public String getCallToAction() { return callToAction; }
}
