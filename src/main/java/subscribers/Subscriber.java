/*
 * Receives each analytics event as its name plus a Bundle of parameters.
 */
package subscribers;

import android.os.Bundle;

/**
 * Wants the analytics events of origins other than Crashlytics.
 */
public interface Subscriber {
    void onEvent(String name, Bundle params);
}
