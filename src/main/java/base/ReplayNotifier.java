package base;

import common.EventDispatcher;

/**
 * Tells the app that the ad is replayed.
 */
public class ReplayNotifier implements Runnable {
    public final EventDispatcher dispatcher;

    public ReplayNotifier(EventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        dispatcher.listener.onAdReplay();
    }
}
