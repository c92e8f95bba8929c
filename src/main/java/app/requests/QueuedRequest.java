/*
 * Wraps a request with its retry state: workers skip it until nextAttemptTime, then raise both
 * fields on each retry.
 */
package app.requests;

import ad.sdk.Logger;

public class QueuedRequest {
    public final Request request;

    public long nextAttemptTime;

    public int attempts;

    public final Logger logger;

    public enum Outcome {
        SUCCESS,
        TRY_AGAIN,
        GIVE_UP,
    }

    public QueuedRequest(Request request, Logger logger) {
        this.request = request;
        this.logger = logger;

        nextAttemptTime = 0;
        attempts = 0;
    }
}
