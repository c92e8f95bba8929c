package ad.sdk;

import android.content.Context;

/**
 * Holds the one SDK core that {@link FiveAd#initialize} sets up.
 */
public class AdEnvironment {
    private static AdEnvironment instance;

    public final SdkEnvironment core;

    AdEnvironment(SdkEnvironment core) {
        this.core = core;
    }

    /**
     * Builds the core from a copy of the config on the first call; later calls keep it.
     */
    public static synchronized void initialize(Context context, AdConfig config) {
        if (instance == null) {
            instance = new AdEnvironment(new SdkEnvironment(context.getApplicationContext(), config.copy()));
        }
    }

    public static synchronized boolean isReady() {
        return instance != null;
    }

    public static synchronized AdEnvironment getInstance() {
        return instance;
    }
}
