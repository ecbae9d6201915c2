/*
 * Receives analytics connector messages, takes each event's name and parameter bundle, and
 * forwards the event to one of two settable listeners chosen by its origin parameter. A message
 * without a bundle or a name is only logged.
 */
package app.analytics;

import android.os.Bundle;

import analyticsconnector.AnalyticsConnector;

import logging.Logger;

import java.util.Locale;

import events.EventListener;

class AnalyticsListener implements AnalyticsConnector.Listener {

  private EventListener otherListener;
  private EventListener crashlyticsListener;

  private void routeEvent(String eventName, Bundle params) {
    // Only an "_o" value of exactly "clx" selects the Crashlytics listener; a missing or different
    // origin goes to the other one.
    EventListener target = "clx".equals(params.getString("_o")) ? this.crashlyticsListener : this.otherListener;
    maybeDispatch(target, eventName, params);
  }

  private static void maybeDispatch(EventListener listener, String eventName, Bundle params) {
    if (listener != null) {
      listener.onEvent(eventName, params);
    }

  }

  @Override
  public void onMessage(int messageCode, Bundle bundle) {
    Logger.getInstance()
        .info(
            String.format(
                Locale.US, "Analytics listener received message. ID: %d, Extras: %s", messageCode, bundle));
    if (bundle != null) {
      String name = bundle.getString("name");
      if (name != null) {
        Bundle eventParams = bundle.getBundle("params");
        // An empty bundle stands in for absent params, so routeEvent never calls getString on
        // null.
        if (eventParams == null) {
          eventParams = new Bundle();
        }

        this.routeEvent(name, eventParams);
      }

    }
  }

  public void setOtherListener(EventListener listener) {
    this.otherListener = listener;
  }

  public void setCrashlyticsListener(EventListener listener) {
    this.crashlyticsListener = listener;
  }
}
