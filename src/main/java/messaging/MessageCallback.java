package messaging;

import android.os.Message;

/**
 * Receives the messages handed on by a {@link MessageHandler}.
 */
public interface MessageCallback {

    void handleMessage(Message message);
}
