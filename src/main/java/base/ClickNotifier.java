package base;

import common.EventDispatcher;

/**
 * Tells the app that the ad was clicked.
 */
public class ClickNotifier implements Runnable {
    public final EventDispatcher dispatcher;

    public ClickNotifier(EventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        dispatcher.listener.onAdClick();
    }
}
