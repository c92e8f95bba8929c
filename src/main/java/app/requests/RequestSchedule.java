package app.requests;

/**
 * An instruction as to whether a request from the queue can be performed, or must be scheduled
 * in the future. The RequestQueue has synchronized access to its list of requests,
 * and this class provides the tool to bubble information about whether a request can be
 * performed out of this synchronized block.
 */
public class RequestSchedule {
    /**
     * A non-null item means run it now and time is 0; a null item means wait until time, the
     * earliest nextAttemptTime.
     */
    public final QueuedRequest item;
    public final long time;

    public RequestSchedule(QueuedRequest item, long time) {
        this.item = item;
        this.time = time;
    }
}
