/*
 * Static entry points for the SDK. initialize rejects a null context or config before handing both
 * to AdEnvironment. initialize and isReady report any Throwable to RemoteLogger and then rethrow
 * it.
 */
package ad.sdk;

import android.content.Context;

public abstract class FiveAd {
    public static void initialize(Context context, AdConfig config) {
        if (context == null) {
            throw new IllegalArgumentException("Context must be a non-null value.");
        } else if (config == null) {
            throw new IllegalArgumentException("FiveAdConfig must be a non-null value.");
        }
        try {
            AdEnvironment.initialize(context, config);
        } catch (Throwable t) {
            RemoteLogger.logException(t);
            // Rethrowing the same Throwable leaves the caller's failure unchanged after it has
            // been reported remotely.
            throw t;
        }
    }

    public static String getVersion() {
        return "2.6.20230215";
    }

    public static boolean isReady() {
        try {
            return AdEnvironment.isReady();
        } catch (Throwable e) {
            RemoteLogger.logException(e);
            throw e;
        }
    }
}
