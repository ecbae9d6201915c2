/*
 * Sending side of analytics. It sends one event, by name and parameter bundle.
 */
package events;

import android.os.Bundle;

/**
 * Sends an analytics event.
 */
public interface EventLogger {
    void logEvent(String name, Bundle params);
}
