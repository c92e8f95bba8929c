package ad.sdk;

import omid.AdSession;
import common.AdStorage;
import core.RequestParams;
import http.HttpClient;
import app.requests.RequestScheduler;
import spec.AdRequest;

/**
 * Starts one ad fetch through the scheduler; the loader passes itself to the task.
 */
public class AdLoader {
    public final AdCallbacks adCallbacks;
    public final AdRequest adRequest;
    public final RequestParams adConfig;
    public final AdSession adSession;
    public final RequestScheduler taskRunner;
    public final HttpClient eventSink;
    public final AdStorage adStorage;
    public final Logger adCache;
    public final Object stateLock = new Object();
    public boolean started = false;

    public AdLoader(AdRequest adRequest,
             RequestParams adConfig,
             AdSession adSession,
             AdCallbacks adCallbacks,
             RequestScheduler taskRunner,
             HttpClient eventSink, AdStorage adStorage, Logger adCache) {
        this.adRequest = adRequest;
        this.adConfig = adConfig;
        this.adSession = adSession;
        this.adCallbacks = adCallbacks;
        this.taskRunner = taskRunner;
        this.eventSink = eventSink;
        this.adStorage = adStorage;
        this.adCache = adCache;
    }

    // 広告取得を一度だけ開始する。
    public void load() {
        // The flag is set under the lock so concurrent calls start at most once; later calls
        // return even if the first load failed.
        synchronized (stateLock) {
            if (started) {
                return;
            }
            started = true;
        }

        // Enqueued outside the lock so it is not held while scheduling.
        taskRunner.enqueue(new AdLoadTask(adRequest, adConfig, adSession, adCallbacks, eventSink, adStorage, adCache, this));
    }
}
