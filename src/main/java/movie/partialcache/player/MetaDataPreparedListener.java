/*
 * Handles the end of metadata parsing, but only while the player is still WAITING_METADATA. It
 * moves to REQUESTING_SURFACE_FOR_FIRST_FRAME, builds a surface renderer for the video format on
 * the surface manager's worker looper, and starts frame sync. It then sets up audio when an audio
 * format is present and seeks to the media offset plus the player's start offset. In any other
 * state the payload is ignored.
 */
package movie.partialcache.player;

import android.media.MediaFormat;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import audio.AudioRenderer;
import audio.AudioSyncController;
import callback.Callback;
import media.PreparedMedia;
import video.SurfaceManager;
import video.SurfaceRenderer;

/**
 * Listener that handles completion of metadata parsing.
 *
 * Changes state to REQUESTING_SURFACE_FOR_FIRST_FRAME and creates the renderers for the media.
 */
public class MetaDataPreparedListener implements Callback {
    @NonNull public final MoviePlayer player;
    public final int trackIndex;
    @NonNull public final MediaFormat videoFormat;
    @Nullable public final MediaFormat audioFormat;

    public MetaDataPreparedListener(@NonNull MoviePlayer player,
                                    int trackIndex,
                                    @NonNull MediaFormat videoFormat,
                                    @Nullable MediaFormat audioFormat) {
        this.player = player;
        this.trackIndex = trackIndex;
        this.videoFormat = videoFormat;
        this.audioFormat = audioFormat;
    }

    @Override
    public void onResult(@NonNull Object payload) {
        @NonNull PreparedMedia media = (PreparedMedia)payload;

        // A late or repeated callback returns here, so renderers are built only on entry from
        // WAITING_METADATA.
        if (player.state != MoviePlayer.PlayerState.WAITING_METADATA) {
            String.format("onMetaDataPrepared unexpected state: %s", player.state.toString());
            return;
        }

        player.state = MoviePlayer.PlayerState.REQUESTING_SURFACE_FOR_FIRST_FRAME;
        SurfaceManager surfaceManager = player.surfaceManager;
        media.surfaceRenderer = new SurfaceRenderer(
                videoFormat, new Handler(surfaceManager.worker.getLooper()), surfaceManager);

        player.frameSync.start();
        player.pendingQueue.hasSoundTrack = (audioFormat != null);
        if (audioFormat != null) {
            AudioSyncController audioSync = player.audioSync;
            // An audio renderer is created only while audio sync is still in its initial
            // track-less state. The media's soundEnabled flag then picks INIT_ENABLED or
            // INIT_DISABLED, which VideoPlayerReadyListener later uses to choose between preparing
            // audio and playing without it.
            if (audioSync.state == AudioSyncController.AudioState.INIT_SOUND_TRACK_LESS) {
                audioSync.state = media.soundEnabled
                        ? AudioSyncController.AudioState.INIT_ENABLED
                        : AudioSyncController.AudioState.INIT_DISABLED;
                media.audioRenderer = new AudioRenderer(audioFormat, audioSync.worker.getLooper(), audioSync);
            }
        }
        player.seekTo(media.offsetUs + player.startOffset);
    }
}
