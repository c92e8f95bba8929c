package ad.sdk;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import core.RequestParams;
import http.HttpClient;
import settings.LogConfig;
import settings.SdkSettings;
import state.AdState;
import state.FeatureFlag;

/**
 * The SDK core: settings, query builder and the HTTP client every request goes through.
 */
public class SdkEnvironment {
    public final Context context;
    /**
     * Remote logging stays off until settings that enable it are set.
     */
    public final AtomicReference<SdkSettings> settings = new AtomicReference<>(new SdkSettings(new LogConfig(false)));
    public final RequestParams queryBuilder;
    /**
     * The network seam: replaced to answer requests without a network.
     */
    public HttpClient network = new HttpClient();
    public final AtomicBoolean videoCurrentlyNotAudible = new AtomicBoolean(false);

    public SdkEnvironment(Context context, AdConfig config) {
        this.context = context;
        this.queryBuilder = new RequestParams(config);
    }

    /**
     * Sound on; privacy, custom tabs and opt-out off.
     */
    public AdState initialAdState() {
        return new AdState(FeatureFlag.ENABLED, FeatureFlag.DISABLED, FeatureFlag.DISABLED, FeatureFlag.DISABLED);
    }
}
