/*
 * Holds what ad loading shares: the environment, the ad store, one filter and a main-thread
 * handler. Any failure goes through fail, which posts a FailureTask, so the listener's
 * onLoadFailed always runs on the main thread, whichever thread reported the error.
 */
package loader;

import android.os.Handler;
import android.os.Looper;

import java.util.Random;

import ad.sdk.AdLoadListener;
import ad.sdk.SdkEnvironment;
import base.AdFilter;
import base.BeaconSender;
import base.LastErrorHolder;
import common.ErrorCause;
import loaded.AdStore;

/**
 * The SDK's ad selection: what {@code AdController.requestAd} selects from and sends through;
 * outcomes reach the listener on the main thread ({@link #handler}).
 */
public class AdLoader {
    public final SdkEnvironment env;
    public final AdStore store;
    public final AdFilter filter = new AdFilter();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final AdSelector selector;
    public final BeaconSender beaconSender;

    public AdLoader(SdkEnvironment env, AdStore store, Random random) {
        this.env = env;
        this.store = store;
        // The selector is given this loader's own filter and store, so both draw on the same cache
        // entries; only the last-error holder is new.
        this.selector = new AdSelector(random, filter, store, new LastErrorHolder());
        this.beaconSender = env.beaconSender;
    }

    /**
     * Posting rather than calling means the listener hears of the failure only after the current
     * main-thread task returns, even when fail is called on the main thread.
     */
    public void fail(ErrorCause error, AdLoadListener listener) {
        handler.post(new FailureTask(this, listener, error));
    }

    /**
     * Reports a failed load to the listener.
     */
    public static class FailureTask implements Runnable {
        public final AdLoadListener listener;
        public final ErrorCause error;

        public FailureTask(AdLoader loader, AdLoadListener listener, ErrorCause error) {
            this.listener = listener;
            this.error = error;
        }

        @Override
        public void run() {
            listener.onLoadFailed(error);
        }
    }
}
