// Stand-in for Google's UMP ConsentDebugSettings (consent library, not on Maven Central): holds the debug geography.
package com.google.android.ump;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ConsentDebugSettings {

    final int debugGeography;
    final boolean forceTesting;
    final List<String> testDeviceHashedIds;

    ConsentDebugSettings(Builder builder) {
        debugGeography = builder.debugGeography;
        forceTesting = builder.forceTesting;
        testDeviceHashedIds = builder.testDeviceHashedIds;
    }

    public static class Builder {
        private int debugGeography;
        private boolean forceTesting;
        private final List<String> testDeviceHashedIds = new ArrayList<>();

        public Builder(Context context) {
        }

        /**
         * Stored but never read by these stubs, so the geography does not change whether consent
         * is required, unlike UMP.
         */
        public Builder setDebugGeography(int geography) {
            debugGeography = geography;
            return this;
        }

        public Builder setForceTesting(boolean force) {
            forceTesting = force;
            return this;
        }

        public Builder addTestDeviceHashedId(String id) {
            testDeviceHashedIds.add(id);
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings(this);
        }
    }
}
