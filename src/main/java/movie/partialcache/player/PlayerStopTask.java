/*
 * Runnable that tells the player's event handler that playback has stopped, passing the player
 * itself as the argument.
 */
package movie.partialcache.player;

import androidx.annotation.NonNull;

public class PlayerStopTask implements Runnable {
    @NonNull public final MoviePlayer player;

    public PlayerStopTask(@NonNull MoviePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.eventHandler.onPlaybackStopped(player);
    }
}
