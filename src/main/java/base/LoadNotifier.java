package base;

import common.EventDispatcher;

/**
 * Tells the app that the ad was loaded.
 */
public class LoadNotifier implements Runnable {
    public final EventDispatcher dispatcher;

    public LoadNotifier(EventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        dispatcher.listener.onAdLoad();
    }
}
