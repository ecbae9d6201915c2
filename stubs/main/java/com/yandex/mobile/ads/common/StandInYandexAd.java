// Stand-in helper (no Yandex class): main-thread posting, the unit check and the test impression data.
package com.yandex.mobile.ads.common;

import android.os.Handler;
import android.os.Looper;

public class StandInYandexAd {
    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Null when the unit id can load; otherwise the error the load reports. */
    public static AdRequestError checkUnit(String adUnitId) {
        if (adUnitId == null || adUnitId.isEmpty()) return new AdRequestError(2, "Invalid ad unit id");
        return null;
    }

    /** Test revenue of one impression: $0.001 (a $1 CPM), precise. */
    public static ImpressionData testImpression() {
        return new ImpressionData("{\"revenue\":0.001,\"precision\":\"precise\"}");
    }
}
