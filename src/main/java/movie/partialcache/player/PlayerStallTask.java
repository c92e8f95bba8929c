package movie.partialcache.player;

import androidx.annotation.NonNull;

import common.ErrorCause;
import common.EventDispatcher;
import common.StallEventTask;
import content.AdContent;
import ad.sdk.AdController;
import ad.sdk.Logger;
import ad.sdk.PlayerController;
import ad.sdk.PlayerEventHandler;
import result.NetResult;
import session.AdSession;
import session.MethodInvoker;
import tracking.AdEventType;

/**
 * Reports a playback stall: tells the playback watcher, then, only when ad content is present,
 * sends a STALLED event at the current position and notifies the dispatcher and the session
 * listener.
 */
public class PlayerStallTask implements Runnable {
    @NonNull public final MoviePlayer player;

    public PlayerStallTask(@NonNull MoviePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        PlayerController controller = (PlayerEventHandler) player.eventHandler;
        int position = player.getCurrentPosition();
        AdController adController = (AdController) controller.adController;
        // The watcher is told even when there is no ad content.
        adController.playbackWatcher.onStalled();
        AdContent content = adController.getAdContent();
        if (content != null) {
            adController.sendEvent(adController.createEvent(AdEventType.STALLED, position));
            EventDispatcher dispatcher = adController.eventDispatcher;
            dispatcher.handler.post(new StallEventTask(dispatcher));
            AdSession session = content.session;
            if (session != null) {
                Object listener = session.listener;
                if (listener != null) {
                    // Notify the session's listener; a failed call is only logged.
                    NetResult result = MethodInvoker.invoke(MethodInvoker.stalledCallback, void.class, listener);
                    if (!result.success) {
                        Logger logger = session.logger;
                        ErrorCause error = result.error;
                        logger.logError(error.getDescription());
                    }
                }
            }
        }
    }
}
