/*
 * Tears down a player after an error. onResult marks the player as ERROR, releases its resources,
 * audio sync, surface renderer, cache, pending queues and buffers. Only after all of that does it
 * post an ErrorCallbackTask to the player's handler, which passes the stored error to the event
 * handler's notifyError.
 */
package movie.partialcache.player;

import androidx.annotation.NonNull;

import audio.PendingQueue;
import callback.Callback;
import common.ErrorCause;
import media.PreparedMedia;
import video.SurfaceRenderer;

/**
 * Listener that kicks the cleanup phase after an error has occurred.
 */
public class ErrorHandler implements Callback {
    @NonNull public final MoviePlayer player;
    @NonNull public final ErrorCause error;

    public ErrorHandler(@NonNull MoviePlayer player, @NonNull ErrorCause error) {
        this.player = player;
        this.error = error;
    }

    @Override
    public void onResult(@NonNull Object payload) {
        @NonNull PreparedMedia media = (PreparedMedia)payload;

        // Setting ERROR first makes StateCheckedListener and StateCheckedReadyListener drop any
        // payloads that arrive later.
        player.state = MoviePlayer.PlayerState.ERROR;
        player.releaseResources();

        player.audioSync.release(media);
        SurfaceRenderer surfaceRenderer = media.surfaceRenderer;
        if (surfaceRenderer != null) {
            surfaceRenderer.release();
            media.surfaceRenderer = null;
        }
        player.cache.clear();
        PendingQueue pendingQueue = player.pendingQueue;
        pendingQueue.videoQueue.clear();
        pendingQueue.audioQueue.clear();
        pendingQueue.active = false;
        pendingQueue.positionUs = 0L;
        player.bufferManager.reset();
        player.handler.post(new ErrorCallbackTask(this));
    }
}
