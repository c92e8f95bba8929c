/*
 * Casts the payload to PreparedMedia and hands it to MoviePlayer.dispatch unless the player is in
 * ERROR, so payloads arriving after ErrorHandler has torn the player down are dropped.
 */
package movie.partialcache.player;

import androidx.annotation.NonNull;

import callback.Callback;
import media.PreparedMedia;

/**
 * Listener that checks state before passing the payload to the player.
 */
public class StateCheckedReadyListener implements Callback {
    @NonNull public final MoviePlayer player;

    public StateCheckedReadyListener(@NonNull MoviePlayer player) {
        this.player = player;
    }

    @Override
    public void onResult(@NonNull Object payload) {
        @NonNull PreparedMedia media = (PreparedMedia)payload;
        if (player.state != MoviePlayer.PlayerState.ERROR) {
            MoviePlayer.dispatch(player, media);
        }
    }
}
