package ad.sdk;

import android.app.Application;
import android.content.Context;

import com.five_corp.ad.internal.system.FiveLifecycleObserverManager;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.requests.RequestScheduler;
import asset.AssetLoader;
import base.BeaconSender;
import beacon.TrackerEvent;
import beacon.ViewabilityCondition;
import beacon.ViewabilityMode;
import beacon.ViewabilityType;
import cache.CacheRefresher;
import cache.CacheStore;
import core.RequestParams;
import http.HttpClient;
import http.HttpResponse;
import loaded.AdStore;
import loader.AdLoader;
import omid.OmidLibraryStore;
import settings.LogConfig;
import settings.SdkSettings;
import state.AdState;
import state.FeatureFlag;
import ticker.Ticker;
import util.Clock;
import util.NetResult;

/**
 * The SDK core: settings, query builder, the HTTP client every request goes through, the request
 * queues, the ad cache and its selection, the shared tick and the viewability conditions.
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
    /**
     * Sends through {@link #network} as it is at the time of each request.
     */
    public final HttpClient http = new HttpClient() {
        @Override
        public NetResult<HttpResponse> request(String url, String method, String body, Map<String, String> headers) {
            return network.request(url, method, body, headers);
        }
    };
    public final AtomicBoolean videoCurrentlyNotAudible = new AtomicBoolean(false);
    public final Logger logger = new Logger();
    public final BeaconSender beaconSender;
    public final AssetLoader assetLoader;
    /**
     * The downloaded OMID JS libraries.
     */
    public final OmidLibraryStore omid;
    public final CacheStore cacheStore = new CacheStore();
    public final AdLoader adLoader;
    public final CacheRefresher cacheRefresher;
    /**
     * The standard viewable impression: half the ad on screen for one uninterrupted second.
     */
    public final List<ViewabilityCondition> viewabilityConditions = Collections.singletonList(
            new ViewabilityCondition(ViewabilityType.REAL, 50, 1000L, ViewabilityMode.SUCCESSION, TrackerEvent.VIEWABLE));
    public final Ticker ticker = new Ticker(100L);
    public final FiveLifecycleObserverManager lifecycle;

    public SdkEnvironment(Context context, AdConfig config) {
        this.context = context;
        this.queryBuilder = new RequestParams(config);
        Clock clock = new Clock();
        this.beaconSender = new BeaconSender(new RequestScheduler(1, clock, logger), new RequestScheduler(1, clock, logger),
                queryBuilder, http, logger);
        this.assetLoader = new AssetLoader(http);
        this.omid = new OmidLibraryStore(new File(context.getCacheDir(), "omid"));
        this.adLoader = new AdLoader(this, new AdStore(context, cacheStore, assetLoader), new Random());
        this.cacheRefresher = new CacheRefresher(this);
        this.lifecycle = new FiveLifecycleObserverManager((Application) context.getApplicationContext());
    }

    /**
     * Sound on; privacy, custom tabs and opt-out off.
     */
    public AdState initialAdState() {
        return new AdState(FeatureFlag.ENABLED, FeatureFlag.DISABLED, FeatureFlag.DISABLED, FeatureFlag.DISABLED);
    }
}
