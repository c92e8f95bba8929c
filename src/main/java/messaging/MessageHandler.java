/*
 * Forwards each message, on the looper's thread, to a callback that is held only weakly, so the
 * handler does not keep the callback alive.
 */
package messaging;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that hands each message to a weakly held {@link MessageCallback}.
 */
public class MessageHandler extends Handler {

    protected WeakReference<MessageCallback> callbackReference;

    public MessageHandler(Looper looper, MessageCallback callback) {
        super(looper);
        callbackReference = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message message) {
        MessageCallback callback = callbackReference.get();
        // Once the callback has been collected, messages are dropped silently.
        if (callback != null) {
            callback.handleMessage(message);
        }
    }
}
