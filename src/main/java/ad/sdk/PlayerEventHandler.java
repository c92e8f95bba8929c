package ad.sdk;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.five_corp.ad.internal.movie.partialcache.PartialCache;
import com.five_corp.ad.internal.system.FiveLifecycleObserverManager;

import java.io.File;
import java.lang.ref.WeakReference;

import audio.AudioRenderer;
import audio.AudioSyncController;
import common.ErrorCause;
import common.ScreenInfo;
import control.ViewConfig;
import media.PreparedMedia;
import movie.partialcache.player.ListenerRunner;
import movie.partialcache.player.MoviePlayer;
import movie.partialcache.player.StateCheckedListener;
import spec.AdSpec;

/**
 * Movie ad: the view of a {@link MoviePlayer}, which it hears from on the main thread and reports
 * on to its host.
 */
public class PlayerEventHandler extends PlayerController {
    public final MoviePlayer player;
    public boolean ready;

    public PlayerEventHandler(Context context, AdSpec kind, FiveLifecycleObserverManager lifecycle, PlayerEventListener host) {
        super(context, kind, lifecycle, host);
        File cache = new File(context.getCacheDir(), "movie-" + kind.creative.token);
        this.player = new MoviePlayer(context, this, new PreparedMedia(true, 0L), new PartialCache(cache), 0L);
    }

    @Override public boolean isReady() { return ready; }

    @Override public boolean isPlaying() { return player.isPlaying(); }

    @Override public int getCurrentPosition() { return player.getCurrentPosition(); }

    /**
     * Puts the movie's view and its play sign into the container, and lays the ad's control bar (if
     * it has one and a duration) over the bottom; a seek the user finishes moves the player.
     */
    @Override public void load() {
        container.addView(player.surfaceManager.view, container.layoutParams);
        container.addView(player.pauseController.view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ViewConfig controls = kind.creative.controls;
        if (controls != null && getDuration() > 0) {
            controls.tablet = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
            controls.source = new WeakReference<>(this);
            new PlaybackControlView(context, new PlaybackHost(this, !isSoundOn()), new ScreenInfo(context), controls, (sb, progress, fromUser) -> {
                if (fromUser) {
                    player.seekTo(getDuration() * 1000L * progress / sb.getMax());
                }
            });
        }
    }

    /**
     * Plays a paused movie.
     */
    @Override public void onResume() {
        player.deliveryHandler.post(new ListenerRunner(player, new StateCheckedListener(player)));
    }

    /**
     * Pauses a playing movie: its clock and sound stop and the play sign shows; playing on prepares
     * the sound again, as the first start did.
     */
    @Override public void onPause() {
        if (player.isPlaying()) {
            player.state = MoviePlayer.PlayerState.PAUSE;
            AudioRenderer audio = player.payload.audioRenderer;
            if (audio != null) {
                audio.track.pause();
            }
            player.audioSync.state = AudioSyncController.AudioState.valueOf(player.audioSync.state.name().replace("PLAYING", "INIT"));
            player.pauseController.showPlayIcon();
        }
    }

    @Override public void onFrame() {
        host.updateViewability(System.currentTimeMillis(), getScale());
    }

    @Override public int getDuration() {
        Long duration = kind.creative.durationMillis;
        return duration == null ? 0 : duration.intValue();
    }

    @Override public void setMuted(boolean muted) {
        player.payload.soundEnabled = !muted;
        AudioRenderer audio = player.payload.audioRenderer;
        if (audio != null) {
            audio.track.setVolume(muted ? 0f : 1f);
        }
    }

    public boolean isSoundOn() {
        return player.payload.soundEnabled;
    }

    @Override public void onQuestionnaireAnswered(int questionnaireIndex) { }

    @Override public boolean isBusy() { return false; }

    /**
     * Ends the player's threads.
     */
    @Override public void onDestroy() {
        player.deliveryHandler.getLooper().quitSafely();
        player.audioSync.worker.quitSafely();
        player.surfaceManager.worker.quitSafely();
    }

    public void notifyError(ErrorCause error) {
        host.reportError(error, getCurrentPosition());
    }

    /**
     * The first frame is shown and the player paused: the ad is ready.
     */
    public void onFirstFrameReady(MoviePlayer player) {
        ready = true;
        host.onReady();
    }

    /**
     * Playback started: the play sign goes.
     */
    public void onPlaybackStarted(MoviePlayer player) {
        player.pauseController.view.setVisibility(View.GONE);
    }

    /**
     * Playback stopped: no stale frame stays on screen.
     */
    public void onPlaybackStopped(MoviePlayer player) {
        player.surfaceManager.view.setVisibility(View.INVISIBLE);
    }
}
