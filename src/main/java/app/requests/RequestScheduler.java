/*
 * Owns one queue and a fixed set of workers, each on its own handler thread. Enqueuing adds to the
 * list under the lock and then wakes every worker, and the workers compete for eligible requests.
 */
package app.requests;

import java.util.ArrayList;
import java.util.List;

import ad.sdk.Logger;
import util.Clock;

public class RequestScheduler {
    public final RequestQueue queue;

    public final List<RequestWorker> workers;

    public RequestScheduler(int workerCount, Clock clock, Logger logger) {
        this.queue = new RequestQueue(logger);
        this.workers = new ArrayList<>(workerCount);
        for (int i = 0; i < workerCount; i++) {
            workers.add(new RequestWorker(i, queue, clock, logger));
        }
    }

    public void clearBackoff() {
        synchronized (queue.lock) {
            for (QueuedRequest queuedRequest : queue.requests) {
                // Zero passes any worker's eligibility check, so every waiting request runs at
                // once. Attempts are kept, so later backoff still grows from them.
                queuedRequest.nextAttemptTime = 0;
            }
        }
        dispatchToWorkers();
    }

    public void enqueue(Request request) {
        QueuedRequest queuedRequest = new QueuedRequest(request, queue.logger);
        synchronized (queue.lock) {
            queue.requests.add(queuedRequest);
        }
        dispatchToWorkers();
    }

    public final void dispatchToWorkers() {
        for (RequestWorker worker : workers) {
            worker.handler.post(new WorkerRunnable(worker));
        }
    }
}
