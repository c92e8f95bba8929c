package movie.partialcache.player;

import androidx.annotation.NonNull;

import ad.sdk.PlayerEventHandler;

/**
 * Runnable that forwards a release of this player to its event handler.
 */
public class PlayerReleaseTask implements Runnable {
    @NonNull public final MoviePlayer player;

    public PlayerReleaseTask(@NonNull MoviePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        ((PlayerEventHandler) player.eventHandler).release(player);
    }
}
