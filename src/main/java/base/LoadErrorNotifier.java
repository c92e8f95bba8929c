package base;

import ad.sdk.AdErrorCode;
import common.EventDispatcher;

/**
 * Tells the app that the ad could not be loaded, with the public code.
 */
public class LoadErrorNotifier implements Runnable {
    public final EventDispatcher dispatcher;
    public final AdErrorCode code;

    public LoadErrorNotifier(EventDispatcher dispatcher, AdErrorCode code) {
        this.dispatcher = dispatcher;
        this.code = code;
    }

    @Override
    public void run() {
        dispatcher.listener.onAdLoadError(code);
    }
}
