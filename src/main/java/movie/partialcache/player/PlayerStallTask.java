package movie.partialcache.player;

import androidx.annotation.NonNull;

import common.EventDispatcher;
import common.StallEventTask;
import loaded.LoadedAd;
import ad.sdk.AdController;
import ad.sdk.PlayerController;
import util.NetResult;
import measurement.MeasurementSession;
import measurement.MeasurementReflection;
import beacon.BeaconType;

/**
 * Reports a playback stall: tells the playback watcher, then, only when ad content is present,
 * sends a STALLED event at the current position and notifies the dispatcher and the session's
 * media events.
 */
public class PlayerStallTask implements Runnable {
    @NonNull public final MoviePlayer player;

    public PlayerStallTask(@NonNull MoviePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        PlayerController controller = player.eventHandler;
        int position = player.getCurrentPosition();
        AdController adController = (AdController) controller.host;
        // The watcher is told even when there is no ad content.
        adController.playbackWatcher.onStalled();
        LoadedAd content = adController.getContent();
        if (content != null) {
            adController.postEvent(adController.createEvent(BeaconType.STALLED, position));
            EventDispatcher dispatcher = adController.eventDispatcher;
            dispatcher.handler.post(new StallEventTask(dispatcher));
            MeasurementSession session = content.measurement;
            if (session != null) {
                Object mediaEvents = session.mediaEvents;
                if (mediaEvents != null) {
                    // Notify the session's media events; a failed call is only logged.
                    NetResult result = MeasurementReflection.invoke(MeasurementReflection.BUFFER_START, void.class, mediaEvents);
                    if (!result.success) {
                        session.errorLogger.log(result.error.getMessage());
                    }
                }
            }
        }
    }
}
