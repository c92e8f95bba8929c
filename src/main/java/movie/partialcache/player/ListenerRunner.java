/*
 * Runs a callback with the player's current payload and turns any Throwable the callback throws
 * into an uncaught-exception error.
 */
package movie.partialcache.player;

import androidx.annotation.NonNull;

import callback.Callback;
import common.ErrorCause;
import common.ErrorCode;

public class ListenerRunner implements Runnable {
    @NonNull public final MoviePlayer player;
    @NonNull public final Callback listener;

    public ListenerRunner(@NonNull MoviePlayer player, @NonNull Callback listener) {
        this.player = player;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            listener.onResult(player.payload);
        } catch(Throwable t) {
            @NonNull ErrorCause error = new ErrorCause(
                    ErrorCode.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_UNCAUGHT_EXCEPTION,
                    null,
                    t,
                    null);
            @NonNull ErrorHandler errorHandler = new ErrorHandler(player, error);
            // The error is posted to the front of the delivery handler's queue, ahead of messages
            // already waiting there, together with an ErrorHandler built for this player and
            // error.
            player.deliveryHandler.postAtFrontOfQueue(new ErrorDispatchTask(player, errorHandler));
        }
    }
}
