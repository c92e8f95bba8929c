package base;

import common.EventDispatcher;

/**
 * Tells the app that the ad was closed.
 */
public class CloseNotifier implements Runnable {
    public final EventDispatcher dispatcher;

    public CloseNotifier(EventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        dispatcher.listener.onAdClose();
    }
}
