// Stand-in for Google Mobile Ads' QueryInfo: a bidding signal made from the format and the request.
package com.google.android.gms.ads.query;

import android.content.Context;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInAd;

public class QueryInfo {
    private final String query;

    QueryInfo(String query) { this.query = query; }

    /**
     * Never calls onFailure; the signal comes only from the format name and request.
     */
    public static void generate(Context context, AdFormat format, AdRequest request, QueryInfoGenerationCallback callback) {
        String signal = "query:" + format.name() + ":" + StandInAd.responseFor(format.name(), request).getResponseId().hashCode();
        StandInAd.post(() -> callback.onSuccess(new QueryInfo(signal)));
    }

    public String getQuery() { return query; }
}
