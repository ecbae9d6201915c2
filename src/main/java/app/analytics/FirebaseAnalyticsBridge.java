/*
 * Connects event logging and subscriber handling to a connector that becomes available later.
 * Until it arrives, logged events go to the injected logger and subscribers go to the injected
 * handler, and they are remembered while that handler is a PendingHandler. Once the connector
 * arrives and an AnalyticsListener registers, the remembered subscribers are copied into a
 * ListenerRegistry. That registry receives non-Crashlytics events and becomes the handler. A
 * ThrottledLogger over a FirebaseEventLogger receives Crashlytics events and becomes the logger.
 */
package app.analytics;

import deferred.DeferredProvider;

import logging.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import events.EventLogger;
import events.FirebaseEventLogger;
import events.ListenerRegistry;
import events.NoOpEventLogger;
import events.ThrottledLogger;

import subscribers.Handler;
import subscribers.PendingHandler;
import subscribers.Subscriber;

import analyticsconnector.AnalyticsConnector;

public class FirebaseAnalyticsBridge {

  private final DeferredProvider connector;
  private final List pendingListeners;

  /**
   * Volatile so the logger returned by getEventLogger and the handler used by getListener see the
   * values swapped in by the connector callback.
   */
  private volatile EventLogger throttledLogger;
  private volatile Handler handler;

  public FirebaseAnalyticsBridge(DeferredProvider connector) {
    this(connector, new PendingHandler(), new NoOpEventLogger());
  }

  public FirebaseAnalyticsBridge(
      DeferredProvider connector, Handler handler, EventLogger throttledLogger) {
    this.connector = connector;
    this.handler = handler;
    this.pendingListeners = new ArrayList();
    this.throttledLogger = throttledLogger;

    registerListener();
  }

  private void registerListener() {
    connector.whenAvailable(
        analyticsConnector -> {
          Logger.getInstance().debug("AnalyticsConnector now available.");
          AnalyticsConnector connector = (AnalyticsConnector) analyticsConnector.get();
          final FirebaseEventLogger logger = new FirebaseEventLogger(connector);
          AnalyticsListener analyticsListener = new AnalyticsListener();
          AnalyticsConnector.Registration registration =
              registerCrashlyticsListener(connector, analyticsListener);
          if (registration != null) {
            Logger.getInstance().debug("Registered Firebase Analytics listener.");
            ListenerRegistry listenerRegistry = new ListenerRegistry();
            ThrottledLogger throttled = new ThrottledLogger(logger, 500, TimeUnit.MILLISECONDS);
            // Holding the same lock as getListener means each subscriber either lands in
            // pendingListeners before this copy or reaches the new registry afterwards.
            synchronized (FirebaseAnalyticsBridge.this) {
              Iterator iterator = pendingListeners.iterator();

              while (iterator.hasNext()) {
                Subscriber listener = (Subscriber) iterator.next();
                listenerRegistry.addSubscriber(listener);
              }

              analyticsListener.setOtherListener(listenerRegistry);
              analyticsListener.setCrashlyticsListener(throttled);
              FirebaseAnalyticsBridge.this.handler = listenerRegistry;
              FirebaseAnalyticsBridge.this.throttledLogger = throttled;
            }
          } else {
            // With no registration under either origin, nothing is swapped and the constructor's
            // logger and handler stay in use.
            Logger.getInstance()
                .warn(
                    "Could not register Firebase Analytics listener; a listener is already registered.");
          }
        });
  }

  private static AnalyticsConnector.Registration registerCrashlyticsListener(
      AnalyticsConnector connector, AnalyticsListener analyticsListener) {
    AnalyticsConnector.Registration registration =
        connector.registerListener("clx", analyticsListener);
    if (registration == null) {
      Logger.getInstance()
          .debug("Could not register AnalyticsConnectorListener with Crashlytics origin.");
      // Falls back to the "crash" origin only when registration under "clx" returns null.
      registration = connector.registerListener("crash", analyticsListener);
      if (registration != null) {
        Logger.getInstance()
            .warn(
                "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.");
      }
    }

    return registration;
  }

  public EventLogger getEventLogger() {
    // The field is read on every call, so a logger taken before the connector arrives switches to
    // the throttled one afterwards.
    return (name, params) -> throttledLogger.logEvent(name, params);
  }

  public Handler getListener() {
    return subscriber -> {
      synchronized (FirebaseAnalyticsBridge.this) {
        // Subscribers are kept for replay only while the handler is still pending; accept runs in
        // either case.
        if (handler instanceof PendingHandler) {
          pendingListeners.add(subscriber);
        }

        handler.accept(subscriber);
      }
    };
  }
}
