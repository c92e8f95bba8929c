package movie.partialcache.player;

import androidx.annotation.NonNull;

/**
 * Runnable that tells this player's event handler that its first frame is ready.
 */
public class PlayerReadyTask implements Runnable {
    @NonNull public final MoviePlayer player;

    public PlayerReadyTask(@NonNull MoviePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.eventHandler.onFirstFrameReady(player);
    }
}
