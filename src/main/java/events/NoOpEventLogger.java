/*
 * Fallback EventLogger that sends nothing. It only writes a debug line naming each dropped event.
 */
package events;

import android.os.Bundle;

import logging.Logger;

/**
 * Used until the analytics connector is available: events are dropped.
 */
public class NoOpEventLogger implements EventLogger {

    @Override
    public void logEvent(String name, Bundle params) {
        Logger.getInstance().debug("Analytics not available; dropped event " + name);
    }
}
