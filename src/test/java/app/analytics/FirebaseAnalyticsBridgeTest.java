/*
 * Robolectric test of an analytics bridge that receives its connector later through a deferred
 * provider. It captures the provider's handler, then subscribes and logs once before any connector
 * exists. Only after that does it hand over a test connector that records registered listeners and
 * logged events. It expects only messages whose "_o" origin is not "clx" to reach the subscriber,
 * and only the event logged after availability to reach the connector, under origin "clx".
 */
package app.analytics;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import analyticsconnector.AnalyticsConnector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import deferred.DeferredProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseAnalyticsBridgeTest {

    /**
     * Builds the message the test feeds to the listener: the event name plus a params Bundle that
     * carries the origin under "_o".
     */
    private static Bundle message(String name, String origin) {
        Bundle params = new Bundle();
        params.putString("_o", origin);
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putBundle("params", params);
        return bundle;
    }

    @Test
    public void routesEventsByOriginAndLogsOnceTheConnectorIsAvailable() {
        final List<String> logged = new ArrayList<>();
        final Map<String, AnalyticsConnector.Listener> listeners = new HashMap<>();
        final AnalyticsConnector connector = new AnalyticsConnector() {
            @Override public Registration registerListener(String origin, Listener listener) {
                listeners.put(origin, listener);
                return new Registration() { };
            }
            @Override public void logEvent(String origin, String name, Bundle params) {
                logged.add(origin + ":" + name);
            }
        };
        final DeferredProvider.Handler[] whenAvailable = new DeferredProvider.Handler[1];
        // The provider only stores the handler, so no connector exists until the test calls it
        // below.
        FirebaseAnalyticsBridge bridge = new FirebaseAnalyticsBridge(handler -> whenAvailable[0] = handler);
        List<String> received = new ArrayList<>();
        bridge.getListener().accept((name, params) -> received.add(name));
        bridge.getEventLogger().logEvent("before", new Bundle());

        whenAvailable[0].handle(() -> connector);
        listeners.get("clx").onMessage(1, message("app_event", "app"));
        listeners.get("clx").onMessage(2, message("crash_event", "clx"));
        bridge.getEventLogger().logEvent("after", new Bundle());

        assertEquals(Arrays.asList("app_event"), received);
        assertEquals(Arrays.asList("clx:after"), logged);
    }
}
