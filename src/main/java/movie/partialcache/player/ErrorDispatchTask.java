package movie.partialcache.player;

import androidx.annotation.NonNull;

/**
 * Runs an error's cleanup on the player's media, unless an earlier error has already cleaned up.
 */
public class ErrorDispatchTask implements Runnable {
    @NonNull public final MoviePlayer player;
    @NonNull public final ErrorHandler errorHandler;

    public ErrorDispatchTask(@NonNull MoviePlayer player, @NonNull ErrorHandler errorHandler) {
        this.player = player;
        this.errorHandler = errorHandler;
    }

    @Override
    public void run() {
        if (player.state != MoviePlayer.PlayerState.ERROR) {
            errorHandler.onResult(player.payload);
        }
    }
}
