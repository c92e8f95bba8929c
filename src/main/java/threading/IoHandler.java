package threading;

import android.os.HandlerThread;

import messaging.MessageCallback;
import messaging.MessageHandler;

import java.lang.ref.WeakReference;

/**
 * Handles IO operations on the looper of a {@link HandlerThread}.
 */

public class IoHandler extends MessageHandler implements PooledHandler {

    /* Member Data */

    private final HandlerThread thread;


    /* Constructors */

    /**
     * Default Constructor
     * @param handlerThread thread whose looper is used
     * @param callback message callback
     */
    IoHandler(HandlerThread handlerThread, MessageCallback callback) {
        // handlerThread must already be started. Its looper receives every message sent to this
        // handler.
        super(handlerThread.getLooper(), callback);
        thread = handlerThread;
    }


    /* Public Methods */

    public void setCallback(MessageCallback cb) {
        // The callback is held weakly, so the handler does not keep it alive. Passing null clears
        // it.
        callbackReference = new WeakReference<>(cb);
    }

    public void setThreadName(String name) {
        if (thread != null) {
            // Renames the backing thread.
            thread.setName(name);
        }
    }
}
