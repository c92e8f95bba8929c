package threading;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Basic pool of {@link PooledHandler} objects.
 */

public class ObjectPool {

    /* Member Data */

    private BlockingQueue queue = new LinkedBlockingQueue();


    /* Constructors */

    /**
     * Default Constructor
     */
    private ObjectPool(int type) {

    }


    /* Public Methods */

    public static ObjectPool create(final int type) {
        return new ObjectPool(type);
    }

    public PooledHandler acquire() {
        // poll returns null at once on an empty queue instead of blocking, so callers must handle
        // null.
        return (PooledHandler) queue.poll();
    }

}
