package movie.partialcache.player;

import androidx.annotation.NonNull;

/**
 * Runnable invoked at the end of cleanup phase after an error has occurred.
 */
public class ErrorCallbackTask implements Runnable {
    @NonNull public final ErrorHandler errorHandler;

    public ErrorCallbackTask(@NonNull ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    /**
     * Reports the error held by the handler that posted this task, after its cleanup.
     */
    @Override
    public void run() {
        errorHandler.player.eventHandler.notifyError(errorHandler.error);
    }
}
