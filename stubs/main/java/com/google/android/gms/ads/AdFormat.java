// Stand-in for Google Mobile Ads' AdFormat.
package com.google.android.gms.ads;

/**
 * Lacks REWARDED_INTERSTITIAL, which Google's AdFormat has.
 */
public enum AdFormat { BANNER, INTERSTITIAL, REWARDED, APP_OPEN_AD, NATIVE }
