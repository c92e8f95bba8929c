package base;

import ad.sdk.Logger;
import app.requests.RequestScheduler;
import core.RequestParams;
import http.HttpClient;

/**
 * Where an ad's requests go: the SDK's own beacons and third-party trackers each have a queue; the
 * requests are built with the query builder ({@link #client}), sent with the HTTP client
 * ({@link #deviceInfo}) and log to {@link #errorSettings}.
 */
public class BeaconSender {
    public final RequestScheduler beaconQueue;
    public final RequestScheduler trackerQueue;
    public final RequestParams client;
    public final HttpClient deviceInfo;
    public final Logger errorSettings;

    public BeaconSender(RequestScheduler beaconQueue, RequestScheduler trackerQueue, RequestParams client, HttpClient deviceInfo, Logger errorSettings) {
        this.beaconQueue = beaconQueue;
        this.trackerQueue = trackerQueue;
        this.client = client;
        this.deviceInfo = deviceInfo;
        this.errorSettings = errorSettings;
    }
}
