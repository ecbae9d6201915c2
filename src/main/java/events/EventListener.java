/*
 * Receiving side of analytics. It gets each event reported back, by name and parameters.
 */
package events;

import android.os.Bundle;

/**
 * Receives an analytics event that the service reported.
 */
public interface EventListener {
    void onEvent(String name, Bundle params);
}
