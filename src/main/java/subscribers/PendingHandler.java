/*
 * Handler for the time before analytics is ready. It only writes a debug line and keeps no
 * reference to the subscriber.
 */
package subscribers;

import logging.Logger;

/**
 * Used until the analytics connector is available; the caller keeps the subscriber until then.
 */
public class PendingHandler implements Handler {

    @Override
    public void accept(Subscriber subscriber) {
        Logger.getInstance().debug("Analytics not available yet; subscriber deferred.");
    }
}
