/*
 * EventLogger that forwards every event to an AnalyticsConnector and tags it with one fixed
 * origin.
 */
package events;

import android.os.Bundle;

import analyticsconnector.AnalyticsConnector;

/**
 * Logs events to the analytics connector under the Crashlytics origin.
 */
public class FirebaseEventLogger implements EventLogger {

    private static final String ORIGIN = "clx";

    private final AnalyticsConnector connector;

    public FirebaseEventLogger(AnalyticsConnector connector) {
        this.connector = connector;
    }

    @Override
    public void logEvent(String name, Bundle params) {
        // The name and params pass through unchanged, and callers cannot choose the origin.
        connector.logEvent(ORIGIN, name, params);
    }
}
