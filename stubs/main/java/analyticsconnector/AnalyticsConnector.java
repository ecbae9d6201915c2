// Stand-in for the analytics service's connector interface (Firebase Analytics; its implementation is handed in by the service).
package analyticsconnector;

import android.os.Bundle;

public interface AnalyticsConnector {

    /**
     * Listens to the service's events for one origin; null when that origin already has a listener.
     */
    Registration registerListener(String origin, Listener listener);

    void logEvent(String origin, String name, Bundle params);

    interface Listener {
        void onMessage(int messageCode, Bundle extras);
    }

    interface Registration {
    }
}
