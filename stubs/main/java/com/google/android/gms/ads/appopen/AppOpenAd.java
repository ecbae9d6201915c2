// Stand-in for Google Mobile Ads' AppOpenAd: a test ad made from the request.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInAd;

public class AppOpenAd extends StandInAd {
    AppOpenAd(String unitId, AdRequest request) { super(unitId, request); }

    public static void load(Context context, String unitId, AdRequest request, AppOpenAdLoadCallback callback) {
        load(unitId, callback, () -> new AppOpenAd(unitId, request));
    }

    public void show(Activity activity) { present(activity, null); }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {}
}
