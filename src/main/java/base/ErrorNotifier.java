package base;

import ad.sdk.AdErrorCode;
import common.EventDispatcher;

/**
 * Tells the app that the shown ad failed, with the public code.
 */
public class ErrorNotifier implements Runnable {
    public final EventDispatcher dispatcher;
    public final AdErrorCode code;

    public ErrorNotifier(EventDispatcher dispatcher, AdErrorCode code) {
        this.dispatcher = dispatcher;
        this.code = code;
    }

    @Override
    public void run() {
        dispatcher.listener.onAdError(code);
    }
}
