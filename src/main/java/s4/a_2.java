/*
 * Contract for something that can be shown, given the activity to show it on.
 */
package s4;

import android.app.Activity;

/**
 * A loaded ad that can be shown.
 */
public interface a_2 {
    void show(Activity activity);
}
