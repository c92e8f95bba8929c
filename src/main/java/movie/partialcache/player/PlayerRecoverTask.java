package movie.partialcache.player;

import androidx.annotation.NonNull;

import common.ErrorCause;
import common.EventDispatcher;
import common.RecoverEventTask;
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
 * Reports recovery from a stall with a RECOVERED event at the current position, then notifies the
 * dispatcher and the session listener.
 */
public class PlayerRecoverTask implements Runnable {
    @NonNull public final MoviePlayer player;

    public PlayerRecoverTask(@NonNull MoviePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        PlayerController controller = (PlayerEventHandler) player.eventHandler;
        int position = player.getCurrentPosition();
        AdController adController = (AdController) controller.adController;
        // Unlike the stall path, nothing at all happens without ad content, and the playback
        // watcher is never told.
        AdContent content = adController.getAdContent();
        if (content != null) {
            adController.sendEvent(adController.createEvent(AdEventType.RECOVERED, position));
            EventDispatcher dispatcher = adController.eventDispatcher;
            dispatcher.handler.post(new RecoverEventTask(dispatcher));
            AdSession session = content.session;
            if (session != null) {
                Object listener = session.listener;
                if (listener != null) {
                    // Notify the session's listener; a failed call is only logged.
                    NetResult result = MethodInvoker.invoke(MethodInvoker.recoveredCallback, void.class, listener);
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
