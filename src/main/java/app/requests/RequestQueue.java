/*
 * Shared list of pending requests; the scheduler and workers touch requests only while holding
 * lock.
 */
package app.requests;

import java.util.ArrayList;
import java.util.List;

import ad.sdk.Logger;

public class RequestQueue {
    public final Object lock = new Object();

    public final List<QueuedRequest> requests = new ArrayList<>();

    public final Logger logger;

    public RequestQueue(Logger logger) {
        this.logger = logger;
    }
}
