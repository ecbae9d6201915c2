// Stand-in for Google Mobile Ads' AdRequest: holds what the adapters put in a request.
package com.google.android.gms.ads;

import android.os.Bundle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;
    public static final int ERROR_CODE_APP_ID_MISSING = 8;
    public static final int ERROR_CODE_MEDIATION_NO_FILL = 9;

    final String adString;
    final String requestAgent;
    final List<String> keywords;
    final String contentUrl;
    final Map<Class<?>, Bundle> extras;

    AdRequest(Builder b) {
        adString = b.adString;
        requestAgent = b.requestAgent;
        keywords = b.keywords;
        contentUrl = b.contentUrl;
        extras = b.extras;
    }

    public static class Builder {
        String adString;
        String requestAgent;
        String contentUrl;
        final List<String> keywords = new ArrayList<>();
        final Map<Class<?>, Bundle> extras = new HashMap<>();
        int timeoutMillis;

        public Builder setAdString(String value) { adString = value; return this; }
        public Builder setRequestAgent(String value) { requestAgent = value; return this; }
        public Builder addKeyword(String value) { keywords.add(value); return this; }
        public Builder setContentUrl(String value) { contentUrl = value; return this; }
        /**
         * The timeout stays in the builder and never reaches the request, while Google's SDK uses
         * it as the request's HTTP timeout.
         */
        public Builder setHttpTimeoutMillis(int value) { timeoutMillis = value; return this; }
        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle bundle) { extras.put(adapter, bundle); return this; }
        public AdRequest build() { return new AdRequest(this); }
    }
}
