/*
 * Advances the player when a video stage completes. In FIRST_FRAME_RENDERING it attaches the
 * surface, switches to PAUSE, and posts a PauseTask and a PlayerReadyTask. In VIDEO_PREPARING it
 * moves to AUDIO_PREPARING and starts audio according to the audio sync state. Any other state
 * changes nothing.
 */
package movie.partialcache.player;

import androidx.annotation.NonNull;

import audio.AudioSyncController;
import callback.Callback;
import media.PreparedMedia;
import ui.PauseController;
import ui.PauseTask;

/**
 * Listener that initiates the flow that prepares the audio track.
 */
public class VideoPlayerReadyListener implements Callback {
    @NonNull public final MoviePlayer player;

    public VideoPlayerReadyListener(@NonNull MoviePlayer player) {
        this.player = player;
    }

    @Override
    public void onResult(@NonNull Object payload) {
        @NonNull final PreparedMedia media = (PreparedMedia)payload;
        // The first frame is ready: attach the surface, pause, and tell the event handler it is ready.
        if (player.state == MoviePlayer.PlayerState.FIRST_FRAME_RENDERING) {
            player.surfaceManager.attach(media);

            player.state = MoviePlayer.PlayerState.PAUSE;
            PauseController pauseController = player.pauseController;
            pauseController.handler.post(new PauseTask(pauseController));
            player.handler.post(new PlayerReadyTask(player));
        } else if (player.state == MoviePlayer.PlayerState.VIDEO_PREPARING) {
            player.state = MoviePlayer.PlayerState.AUDIO_PREPARING;
            AudioSyncController audioSync = player.audioSync;
            // MetaDataPreparedListener sets INIT_ENABLED or INIT_DISABLED when there is a sound
            // track. A track-less or sound-disabled stream starts playback at once, while an
            // enabled sound track first goes through audioSync.prepare with the media. Any other
            // audio state leaves audio untouched, even though the player state has already become
            // AUDIO_PREPARING.
            switch (audioSync.state) {
                case INIT_SOUND_TRACK_LESS:
                    audioSync.state = AudioSyncController.AudioState.PLAYING_SOUND_TRACK_LESS;
                    audioSync.player.startPlayback();
                    break;
                case INIT_ENABLED:
                    audioSync.state = AudioSyncController.AudioState.PREPARING_ENABLED;
                    audioSync.prepare(media);
                    break;
                case INIT_DISABLED:
                    audioSync.state = AudioSyncController.AudioState.PLAYING_DISABLED;
                    audioSync.player.startPlayback();
                    break;
                default:
                    break;
            }
        } else {
            String.format("onVideoPlayerReady unexpected state: %s", player.state);
        }
    }
}
