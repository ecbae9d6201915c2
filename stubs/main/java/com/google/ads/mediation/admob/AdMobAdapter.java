// Stand-in for Google Mobile Ads' AdMobAdapter: the key under which AdMob's network extras go.
package com.google.ads.mediation.admob;

/**
 * Has no body, while Google's AdMobAdapter is a full mediation adapter class.
 */
public class AdMobAdapter {}
