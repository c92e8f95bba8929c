package base;

import ad.sdk.Logger;
import app.requests.RequestScheduler;
import core.RequestParams;
import http.HttpClient;

/**
 * Where an ad's requests go: the SDK's own beacons and third-party trackers each have a queue; the
 * requests are built with the query builder ({@link #queryBuilder}), sent with the HTTP client
 * ({@link #http}) and log to {@link #logger}.
 */
public class BeaconSender {
    public final RequestScheduler beaconQueue;
    public final RequestScheduler trackerQueue;
    public final RequestParams queryBuilder;
    public final HttpClient http;
    public final Logger logger;

    public BeaconSender(RequestScheduler beaconQueue, RequestScheduler trackerQueue, RequestParams queryBuilder, HttpClient http, Logger logger) {
        this.beaconQueue = beaconQueue;
        this.trackerQueue = trackerQueue;
        this.queryBuilder = queryBuilder;
        this.http = http;
        this.logger = logger;
    }
}
