// Stand-in for Google's UMP ConsentRequestParameters: the under-age tag and debug settings of a request.
package com.google.android.ump;

public class ConsentRequestParameters {

    /**
     * Both values are stored but no stub reads them, so they change nothing.
     */
    final boolean tagForUnderAgeOfConsent;
    final ConsentDebugSettings debugSettings;

    ConsentRequestParameters(Builder builder) {
        tagForUnderAgeOfConsent = builder.tagForUnderAgeOfConsent;
        debugSettings = builder.debugSettings;
    }

    public static class Builder {
        private boolean tagForUnderAgeOfConsent;
        private ConsentDebugSettings debugSettings;

        public Builder setTagForUnderAgeOfConsent(boolean tag) {
            tagForUnderAgeOfConsent = tag;
            return this;
        }

        public Builder setConsentDebugSettings(ConsentDebugSettings settings) {
            debugSettings = settings;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(this);
        }
    }
}
