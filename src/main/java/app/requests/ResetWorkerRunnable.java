/*
 * Delayed entry point that a worker posts for itself; passing true clears its pending-run marker
 * first.
 */
package app.requests;

public class ResetWorkerRunnable implements Runnable {
    public final RequestWorker worker;

    public ResetWorkerRunnable(RequestWorker worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        RequestWorker.processQueue(worker, true);
    }
}
