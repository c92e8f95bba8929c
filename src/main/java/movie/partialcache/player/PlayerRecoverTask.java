/*
 * Reports that playback has recovered from a stall. It reads the current position and, only when
 * the ad controller hosting the player's event handler has loaded content, posts a RECOVERED event
 * at that position. It then queues a RecoverEventTask on the dispatcher's handler and calls
 * BUFFER_FINISH on the measurement session's media events through reflection.
 */
package movie.partialcache.player;

import androidx.annotation.NonNull;

import common.EventDispatcher;
import common.RecoverEventTask;
import loaded.LoadedAd;
import ad.sdk.AdController;
import ad.sdk.PlayerController;
import util.NetResult;
import measurement.MeasurementSession;
import measurement.MeasurementReflection;
import beacon.BeaconType;

/**
 * Reports recovery from a stall with a RECOVERED event at the current position, then notifies the
 * dispatcher and the session's media events.
 */
public class PlayerRecoverTask implements Runnable {
    @NonNull public final MoviePlayer player;

    public PlayerRecoverTask(@NonNull MoviePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        PlayerController controller = player.eventHandler;
        int position = player.getCurrentPosition();
        // The event handler's host must be an AdController; any other host makes this cast throw
        // ClassCastException.
        AdController adController = (AdController) controller.host;
        LoadedAd content = adController.getContent();
        if (content != null) {
            adController.postEvent(adController.createEvent(BeaconType.RECOVERED, position));
            EventDispatcher dispatcher = adController.eventDispatcher;
            dispatcher.handler.post(new RecoverEventTask(dispatcher));
            MeasurementSession session = content.measurement;
            // With no measurement session or no media events object, only the event and dispatcher
            // steps run.
            if (session != null) {
                Object mediaEvents = session.mediaEvents;
                if (mediaEvents != null) {
                    // Notify the session's media events; a failed call is only logged.
                    NetResult result = MeasurementReflection.invoke(MeasurementReflection.BUFFER_FINISH, void.class, mediaEvents);
                    if (!result.success) {
                        session.errorLogger.log(result.error.getMessage());
                    }
                }
            }
        }
    }
}
