/*
 * Immediate entry point, posted on enqueue or backoff reset, that keeps any pending delayed run.
 */
package app.requests;

public class WorkerRunnable implements Runnable {
    public final RequestWorker worker;

    public WorkerRunnable(RequestWorker worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        RequestWorker.processQueue(worker, false);
    }
}
