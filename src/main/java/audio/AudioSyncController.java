package audio;

import android.os.HandlerThread;

import media.PreparedMedia;
import movie.partialcache.player.ListenerRunner;
import movie.partialcache.player.MoviePlayer;
import movie.partialcache.player.StateCheckedReadyListener;

/**
 * Keeps a movie's sound in step with its video: the audio {@link #state}, the thread its renderer
 * runs on, and the player ({@link #player}) it tells when the sound is ready.
 */
public class AudioSyncController {
    public enum AudioState {
        INIT_SOUND_TRACK_LESS,
        INIT_ENABLED,
        INIT_DISABLED,
        PREPARING_ENABLED,
        PLAYING_ENABLED,
        PLAYING_DISABLED,
        PLAYING_SOUND_TRACK_LESS
    }

    public volatile AudioState state = AudioState.INIT_SOUND_TRACK_LESS;
    public final HandlerThread worker = new HandlerThread("movie-audio");
    public final MoviePlayer player;

    public AudioSyncController(MoviePlayer player) {
        this.player = player;
        worker.start();
    }

    /**
     * Starts the media's audio track; the player hears back once it plays.
     */
    public void prepare(PreparedMedia media) {
        media.audioRenderer.prepare();
    }

    /**
     * Called by the renderer once its track plays: the player goes on, on its own thread.
     */
    public void onPrepared() {
        player.deliveryHandler.post(new ListenerRunner(player, new StateCheckedReadyListener(player)));
    }

    /**
     * Releases the media's audio renderer; the next media starts without a sound track.
     */
    public void release(PreparedMedia media) {
        if (media.audioRenderer != null) {
            media.audioRenderer.release();
            media.audioRenderer = null;
        }
        state = AudioState.INIT_SOUND_TRACK_LESS;
    }
}
