/*
 * Downloads an OMID JavaScript library and caches it in a shared store. execute fetches the URL
 * and keeps the body text in the store's in-memory map, under a key derived from a hash of the
 * URL. It then posts a write task to the store's executor with the same key, body and timestamp.
 * It returns false only when the fetch fails or the body is null.
 */
package app.requests;

import android.util.Log;

import ad.sdk.Logger;

import common.ErrorCode;
import core.IdUtil;
import http.HttpClient;
import http.HttpResponse;
import omid.OmidLibraryStore;
import omid.OmidLibraryWriteTask;
import util.NetResult;

public class OmidJsLibRequest extends Request {

    public final String libraryUrl;
    public final HttpClient httpClient;
    public final OmidLibraryStore store;
    public final Logger logger;

    public OmidJsLibRequest(String libraryUrl, HttpClient httpClient, OmidLibraryStore store, Logger logger) {
        super(RequestType.OmidJsLibRequest);

        this.libraryUrl = libraryUrl;
        this.httpClient = httpClient;
        this.store = store;
        this.logger = logger;
    }

    @Override
    public boolean execute() throws Exception {

        // libraryUrl is used directly as the URL to fetch.
        NetResult<HttpResponse> result = httpClient.get(libraryUrl);

        if (!result.success) {
            result.error.getMessage();
            return false;
        }

        String response = result.value.bodyText();

        if (response == null) {
            logger.log(String.format("DetailedErrorCode: %s, information: %s, exception: %s, cause: %s",
                    ErrorCode.F6.name(), "null",
                    Log.getStackTraceString(null),
                    "null"));
            return false;
        }

        // Store the downloaded library unless it is already cached
        String key = "omidjs-" + IdUtil.hash(libraryUrl);
        long currentTimeMillis = System.currentTimeMillis();
        // The check and the insert share the store lock, so two concurrent downloads of the same
        // URL record it once. The later one returns true without posting a second write task.
        synchronized (store.lock) {
            if (store.libraries.containsKey(key)) {
                return true;
            }
            store.libraries.put(key, response);
            store.lastUpdated = currentTimeMillis;
        }
        // Posted outside the lock; the write task runs on the store executor's thread.
        store.executor.getHandler().post(new OmidLibraryWriteTask(store, key, response, currentTimeMillis));

        return true;
    }
}
