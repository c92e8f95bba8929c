package app.requests;

import android.util.Log;

import ad.sdk.Logger;

import common.ErrorCode;
import core.IdUtil;
import http.HttpClient;
import http.HttpResponse;
import omid.AdSession;
import omid.AdSessionPostTask;
import util.NetResult;

public class OmidJsLibRequest extends Request {

    public final String libraryName;
    public final HttpClient httpClient;
    public final AdSession session;
    public final Logger logger;

    public OmidJsLibRequest(String libraryName, HttpClient httpClient, AdSession session, Logger logger) {
        super(RequestType.OmidJsLibRequest);

        this.libraryName = libraryName;
        this.httpClient = httpClient;
        this.session = session;
        this.logger = logger;
    }

    @Override
    public boolean execute() throws Exception {

        // libraryName is used directly as the URL to fetch.
        NetResult<HttpResponse> result = httpClient.get(libraryName);

        if (!result.success) {
            // Returning false lets the worker retry with backoff.
            result.error.getMessage();
            return false;
        }

        String response = result.value.bodyText();

        // An empty response body is treated as a failure and retried.
        if (response == null) {
            ErrorCode errorCode = ErrorCode.F6;
            logger.log(String.format("DetailedErrorCode: %s, information: %s, exception: %s, cause: %s",
                    errorCode.name(), "null",
                    Log.getStackTraceString(null),
                    "null"));
            return false;
        }

        // Store the downloaded library unless it is already cached
        String key = "omidjs-" + IdUtil.hash(libraryName);
        long currentTimeMillis = System.currentTimeMillis();
        synchronized (session.lock) {
            // Another request already stored this library, so this counts as success without
            // overwriting or posting again.
            if (session.libraries.containsKey(key)) {
                return true;
            }
            session.libraries.put(key, response);
            session.lastUpdated = currentTimeMillis;
        }
        // Posted outside the lock; the session task runs on the session executor's thread.
        session.executor.getHandler().post(new AdSessionPostTask(session, key, response, currentTimeMillis));

        return true;
    }
}
