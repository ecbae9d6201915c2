/*
 * Wraps an EventLogger so that each event waits for the service's echo before the next one can be
 * sent. logEvent and onEvent share the echo latch: logEvent creates it under the lock, and onEvent
 * releases it. The lock makes concurrent callers wait their turn.
 */
package events;

import android.os.Bundle;

import logging.Logger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Passes each event to the wrapped logger, then holds the caller until the service reports an
 * event back through onEvent, or the timeout passes, so events go out one at a time.
 */
public class ThrottledLogger implements EventLogger, EventListener {

    private final EventLogger logger;
    private final int timeout;
    private final TimeUnit unit;
    private final Object lock = new Object();
    private volatile CountDownLatch echo;

    public ThrottledLogger(EventLogger logger, int timeout, TimeUnit unit) {
        this.logger = logger;
        this.timeout = timeout;
        this.unit = unit;
    }

    @Override
    public void logEvent(String name, Bundle params) {
        synchronized (lock) {
            // The latch is made before the send, so an echo that arrives during logger.logEvent is
            // not missed.
            echo = new CountDownLatch(1);
            logger.logEvent(name, params);
            try {
                // A timeout only writes a debug line. The event counts as sent, and the next one
                // proceeds.
                if (!echo.await(timeout, unit)) {
                    Logger.getInstance().debug("Timed out waiting for analytics event " + name);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it.
                Thread.currentThread().interrupt();
            }
            echo = null;
        }
    }

    @Override
    public void onEvent(String name, Bundle params) {
        // Any incoming event releases the wait, not only the one just sent. Reading echo into a
        // local avoids racing the reset to null.
        CountDownLatch latch = echo;
        if (latch != null) {
            latch.countDown();
        }
    }
}
