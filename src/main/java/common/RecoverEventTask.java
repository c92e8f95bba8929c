package common;

/**
 * Tells the app that the playback of the ad recovered from a stall.
 */
public class RecoverEventTask implements Runnable {
    public final EventDispatcher dispatcher;

    public RecoverEventTask(EventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        dispatcher.listener.onAdRecover();
    }
}
