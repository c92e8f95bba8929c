package callback;

import androidx.annotation.NonNull;

/**
 * Takes the result of one step of the movie player; the payload is the player's media.
 */
public interface Callback {
    void onResult(@NonNull Object payload);
}
