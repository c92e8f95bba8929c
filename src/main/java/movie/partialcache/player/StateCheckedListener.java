package movie.partialcache.player;

import androidx.annotation.NonNull;

import callback.Callback;
import media.PreparedMedia;

/**
 * Listener that passes the payload to the player unless the player is in the error state.
 */
public class StateCheckedListener implements Callback {
    @NonNull public final MoviePlayer player;

    public StateCheckedListener(@NonNull MoviePlayer player) {
        this.player = player;
    }

    @Override
    public void onResult(@NonNull Object payload) {
        @NonNull PreparedMedia media = (PreparedMedia)payload;
        // Results that arrive after the player has entered ERROR are dropped instead of
        // dispatched.
        if (player.state != MoviePlayer.PlayerState.ERROR) {
            MoviePlayer.dispatch(player, media);
        }
    }
}
