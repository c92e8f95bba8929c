package common;

import android.os.Handler;

import ad.sdk.AdErrorCode;

/**
 * Delivers an ad's events to the app's {@link Listener} on the app's handler.
 */
public class EventDispatcher {
    public final Handler handler;
    public final Listener listener;

    public EventDispatcher(Handler handler, Listener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * The app's callbacks; each does nothing unless overridden.
     */
    public interface Listener {
        default void onAdLoad() {
        }

        default void onAdLoadError(AdErrorCode code) {
        }

        default void onAdClick() {
        }

        default void onAdClose() {
        }

        default void onAdReplay() {
        }

        default void onAdError(AdErrorCode code) {
        }

        default void onAdStall() {
        }

        default void onAdRecover() {
        }
    }
}
