package threading;

import android.os.HandlerThread;

import messaging.MessageHandler;

/**
 * Provides a single, lazily created handler for IO operations.
 */
public class IoThreadProvider {

    /* Member Data */

    private final ObjectPool pool = ObjectPool.create(1);
    /**
     * Set once by getHandler and reused for every later call.
     */
    private volatile MessageHandler handler;

    /* Static Methods */

    public static IoThreadProvider getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /* Constructors */

    /**
     * Default Constructor
     */
    IoThreadProvider() {}


    /* Public Methods */

    /**
     * Returns the {@link MessageHandler} instance that shall be used for IO operations.
     * A pooled handler is reused if available, else a new handler thread is started.
     */
    public MessageHandler getHandler() {
        if (handler == null) {
            synchronized (IoThreadProvider.class) {
                // Checked again inside the lock, so threads racing past the first check create
                // only one handler.
                if (handler == null) {
                    IoHandler ioHandler = (IoHandler) pool.acquire();
                    if (ioHandler != null) {
                        // A reused handler gets its callback cleared and its thread renamed, so it
                        // matches a freshly created one.
                        ioHandler.setCallback(null);
                        ioHandler.setThreadName("ssdk_io_handler");
                    } else {
                        HandlerThread ioThread = new HandlerThread("ssdk_io_handler");
                        // The thread must be started before IoHandler reads its looper.
                        ioThread.start();
                        ioHandler = new IoHandler(ioThread, null);
                    }
                    handler = ioHandler;
                }
            }
        }
        return handler;
    }

}
