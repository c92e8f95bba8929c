package common;

/**
 * Tells the app that the playback of the ad stalled.
 */
public class StallEventTask implements Runnable {
    public final EventDispatcher dispatcher;

    public StallEventTask(EventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        dispatcher.listener.onAdStall();
    }
}
