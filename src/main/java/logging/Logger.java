/*
 * One shared instance writes debug, info and warning messages to the Android log under one fixed
 * tag. The private constructor keeps getInstance's object the only one.
 */
package logging;

import android.util.Log;

/**
 * Writes the analytics bridge's messages to the Android log.
 */
public final class Logger {

    private static final String TAG = "Analytics";
    private static final Logger INSTANCE = new Logger();

    private Logger() {
    }

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void debug(String message) {
        Log.d(TAG, message);
    }

    public void info(String message) {
        Log.i(TAG, message);
    }

    public void warn(String message) {
        Log.w(TAG, message);
    }
}
