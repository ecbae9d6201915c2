// Stand-in for Google Mobile Ads' InterstitialAd: a test ad made from the request.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInAd;

public class InterstitialAd extends StandInAd {
    InterstitialAd(String unitId, AdRequest request) { super(unitId, request); }

    public static void load(Context context, String unitId, AdRequest request, InterstitialAdLoadCallback callback) {
        load(unitId, callback, () -> new InterstitialAd(unitId, request));
    }

    public void show(Activity activity) { present(activity, null); }
}
