package movie.partialcache.player;

import android.animation.TimeAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.five_corp.ad.internal.movie.partialcache.PartialCache;

import java.io.ByteArrayOutputStream;

import ad.sdk.PlayerEventHandler;
import audio.AudioSyncController;
import audio.PendingQueue;
import media.PreparedMedia;
import ui.PauseController;
import video.SurfaceManager;

/**
 * Plays one movie from its partial cache. Its steps run as {@link callback.Callback}s on its own
 * thread ({@link #deliveryHandler}); what the ad must hear of is posted to the main thread
 * ({@link #handler}) for the {@link #eventHandler}.
 */
public class MoviePlayer {
    public enum PlayerState {
        WAITING_METADATA,
        REQUESTING_SURFACE_FOR_FIRST_FRAME,
        FIRST_FRAME_RENDERING,
        PAUSE,
        VIDEO_PREPARING,
        AUDIO_PREPARING,
        PLAYING,
        ERROR
    }

    public volatile PlayerState state = PlayerState.WAITING_METADATA;
    public final PreparedMedia payload;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Handler deliveryHandler;
    public final PlayerEventHandler eventHandler;
    public final AudioSyncController audioSync = new AudioSyncController(this);
    public final PendingQueue pendingQueue = new PendingQueue();
    /**
     * Movie bytes read from the cache ahead of the decoders.
     */
    public final ByteArrayOutputStream bufferManager = new ByteArrayOutputStream();
    public final SurfaceManager surfaceManager;
    /**
     * The playback clock: on each display frame while playing, the position moves on by the
     * frame's time.
     */
    public final TimeAnimator frameSync = new TimeAnimator();
    public final PauseController pauseController;
    public final PartialCache cache;
    /**
     * Added to the media's offset on the first seek (µs).
     */
    public final long startOffset;

    public MoviePlayer(Context context, PlayerEventHandler eventHandler, PreparedMedia payload, PartialCache cache, long startOffset) {
        this.eventHandler = eventHandler;
        this.payload = payload;
        this.cache = cache;
        this.startOffset = startOffset;
        HandlerThread thread = new HandlerThread("movie-player");
        thread.start();
        this.deliveryHandler = new Handler(thread.getLooper());
        this.surfaceManager = new SurfaceManager(context);
        this.pauseController = new PauseController(context);
        frameSync.setTimeListener((animation, totalTime, deltaTime) -> {
            if (state == PlayerState.PLAYING) {
                pendingQueue.positionUs += deltaTime * 1000L;
            }
        });
    }

    /**
     * The step that follows the one just completed: a paused player prepares its video again (its
     * first frame is decoded, so the video is ready at once), and prepared sound starts playback.
     */
    public static void dispatch(MoviePlayer player, PreparedMedia media) {
        if (player.state == PlayerState.PAUSE) {
            player.state = PlayerState.VIDEO_PREPARING;
            player.deliveryHandler.post(new ListenerRunner(player, new VideoPlayerReadyListener(player)));
        } else if (player.state == PlayerState.AUDIO_PREPARING
                && player.audioSync.state == AudioSyncController.AudioState.PREPARING_ENABLED) {
            player.audioSync.state = AudioSyncController.AudioState.PLAYING_ENABLED;
            player.startPlayback();
        }
    }

    /**
     * Playback goes on from there: the samples waiting are dropped.
     */
    public void seekTo(long positionUs) {
        pendingQueue.videoQueue.clear();
        pendingQueue.audioQueue.clear();
        pendingQueue.positionUs = positionUs;
    }

    public int getCurrentPosition() {
        return (int) (pendingQueue.positionUs / 1000L);
    }

    public boolean isPlaying() {
        return state == PlayerState.PLAYING;
    }

    public void startPlayback() {
        state = PlayerState.PLAYING;
        pendingQueue.active = true;
        handler.post(new PlayerResumeTask(this));
    }

    /**
     * Stops the clock and tells the event handler that playback stopped.
     */
    public void releaseResources() {
        frameSync.cancel();
        handler.post(new PlayerStopTask(this));
    }
}
