/*
 * Starts an ad fetch at most once per loader. load sets the started flag under stateLock, and only
 * the first caller goes on to queue an AdLoadTask on the request scheduler. That task is built
 * from the stored dependencies plus this loader; later calls return without effect.
 */
package ad.sdk;

import omid.OmidLibraryStore;
import common.AdStorage;
import core.RequestParams;
import http.HttpClient;
import app.requests.RequestScheduler;
import spec.AdRequest;

public class AdLoader {
    public final AdCallbacks adCallbacks;
    public final AdRequest adRequest;
    public final RequestParams params;
    public final OmidLibraryStore omidStore;
    public final RequestScheduler taskRunner;
    public final HttpClient httpClient;
    public final AdStorage adStorage;
    public final Logger logger;
    /**
     * Guards started so two threads calling load at the same moment cannot both pass the check.
     */
    public final Object stateLock = new Object();
    public boolean started = false;

    public AdLoader(AdRequest adRequest,
             RequestParams params,
             OmidLibraryStore omidStore,
             AdCallbacks adCallbacks,
             RequestScheduler taskRunner,
             HttpClient httpClient, AdStorage adStorage, Logger logger) {
        this.adRequest = adRequest;
        this.params = params;
        this.omidStore = omidStore;
        this.adCallbacks = adCallbacks;
        this.taskRunner = taskRunner;
        this.httpClient = httpClient;
        this.adStorage = adStorage;
        this.logger = logger;
    }

    // 広告取得を一度だけ開始する。
    public void load() {
        synchronized (stateLock) {
            if (started) {
                return;
            }
            started = true;
        }

        // The enqueue happens after the lock is released; the flag alone limits it to one call,
        // and the lock is not held while the scheduler runs.
        taskRunner.enqueue(new AdLoadTask(adRequest, params, omidStore, adCallbacks, httpClient, adStorage, logger, this));
    }
}
