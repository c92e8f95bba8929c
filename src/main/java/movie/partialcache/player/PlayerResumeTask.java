/*
 * Runnable that tells the player's event handler that playback has started, passing the player
 * itself as the argument.
 */
package movie.partialcache.player;

import androidx.annotation.NonNull;

public class PlayerResumeTask implements Runnable {
    @NonNull public final MoviePlayer player;

    public PlayerResumeTask(@NonNull MoviePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.eventHandler.onPlaybackStarted(player);
    }
}
