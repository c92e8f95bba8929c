package app.requests;

import android.os.Handler;
import android.os.HandlerThread;

import ad.sdk.AdLoader;
import ad.sdk.Logger;
import ad.sdk.RemoteLogger;
import util.Clock;

public class RequestWorker {

    // Value set at construction time
    public final String name;

    public final RequestQueue queue;

    public final Clock clock;

    public final Logger logger;

    public final HandlerThread thread;

    public Handler handler;

    /**
     * Time of the delayed run this worker has posted, or null when none is recorded; used to avoid
     * posting duplicates.
     */
    public Long nextScheduled;

    public RequestWorker(int index, RequestQueue queue, Clock clock, Logger logger) {
        this.name = RequestWorker.class.getName() + ":" + index;

        this.queue = queue;
        this.clock = clock;

        this.logger = logger;

        // Each worker has its own looper thread, so all runs posted to one worker execute one
        // after another.
        this.thread = new HandlerThread(name);
        this.thread.start();

        this.handler = new Handler(this.thread.getLooper());

        this.nextScheduled = null;
    }

    /**
     * Select an eligible queued request, perform it, and if it should be tried again, re-enqueue it
     * with exponential backoff between attempts. If there are no eligible requests in the queue,
     * post a delayed run for the time the earliest queued request becomes eligible, unless such a
     * run is already pending no later than that.
     *
     * @param fromDelayedRun Clears the pending scheduled time (used by the delayed run)
     */
    public static void processQueue(RequestWorker worker, boolean fromDelayedRun) {
        if (fromDelayedRun) {
            // This is the delayed run firing, so the recorded time no longer describes a pending
            // run.
            worker.nextScheduled = null;
        }

        long time;

        // Repeats until the queue is empty or no request is eligible yet.
        do {
            // Read once per pass and used both for eligibility and as the base for the retry
            // delay.
            time = worker.clock.currentTimeMillis();

            RequestQueue queue = worker.queue;
            RequestSchedule schedule;
            synchronized (queue.lock) {
                if (queue.requests.isEmpty()) {
                    schedule = null;
                } else {
                    // Pick the eligible request with the lowest type code
                    QueuedRequest selected = null;
                    for (QueuedRequest candidate : queue.requests) {
                        // A strict less-than keeps the earlier queued request when codes tie, e.g.
                        // two beacons at code 1 run in queue order.
                        if (candidate.nextAttemptTime <= time
                                && (selected == null || candidate.request.type.code < selected.request.type.code)) {
                            selected = candidate;
                        }
                    }
                    if (selected != null) {
                        queue.requests.remove(selected);
                        schedule = new RequestSchedule(selected, 0L);
                    } else {
                        // Nothing is eligible, so the wake time is the smallest nextAttemptTime in
                        // the queue.
                        long earliest = queue.requests.get(0).nextAttemptTime;
                        for (QueuedRequest candidate : queue.requests) {
                            earliest = Math.min(earliest, candidate.nextAttemptTime);
                        }
                        schedule = new RequestSchedule(null, earliest);
                    }
                }
            }

            if (schedule == null) {
                // The queue is empty
                return;
            }

            if (schedule.item != null) {
                // There is a request to process right now.
                QueuedRequest item = schedule.item;
                Request request = item.request;
                QueuedRequest.Outcome result = null;
                try {
                    // A false return leaves result null and falls into the retry rules below,
                    // keeping the token held.
                    if (request.execute()) {
                        // Release the loader's token on success
                        AdLoader token = request.token;
                        if (token != null) {
                            synchronized (token.stateLock) {
                                token.started = false;
                            }
                        }
                        result = QueuedRequest.Outcome.SUCCESS;
                    }
                } catch (Exception e) {
                    // Any exception gives up at once with no retry and releases the token.
                    RemoteLogger.logException(e);
                    request.releaseToken();
                    result = QueuedRequest.Outcome.GIVE_UP;
                }

                if (result == null) {
                    // attempts counts retries already scheduled, so a request executes at most
                    // four times (attempts 0 to 3).
                    if (item.attempts < 3) {
                        result = QueuedRequest.Outcome.TRY_AGAIN;
                    } else {
                        request.releaseToken();
                        result = QueuedRequest.Outcome.GIVE_UP;
                    }
                }

                if (result == QueuedRequest.Outcome.TRY_AGAIN) {
                    int attempts = item.attempts;
                    // Delay doubles per attempt: 60 000, 120 000 and then 240 000 ms after this
                    // pass's start time.
                    item.nextAttemptTime = time + (60000L << attempts);
                    item.attempts = attempts + 1;

                    // Re-enqueue this request with its new retry information
                    synchronized (queue.lock) {
                        // Added back at the end of the list; any worker may pick it up once its
                        // time passes.
                        queue.requests.add(item);
                    }
                }
            } else {
                // A run is already pending no later than the next eligible request
                if (worker.nextScheduled != null && worker.nextScheduled <= schedule.time) {
                    return;
                }

                // Schedule a runnable to service this queue when the next request is ready
                worker.nextScheduled = schedule.time;
                // A later pending run is not cancelled; it still fires and clears nextScheduled.
                worker.handler.postDelayed(
                        new ResetWorkerRunnable(worker),
                        Math.max(worker.nextScheduled - time, 0L));

                return;
            }
        } while (true);
    }

}
