package ad.sdk;

import android.util.Log;

/**
 * Instance logger for SDK errors; writes to the Android log.
 */
public class Logger {
    private static final String TAG = "ad.sdk";

    public void log(String message) {
        Log.w(TAG, message);
    }
}
