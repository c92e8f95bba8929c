package base;

import common.ErrorCause;

/**
 * The last error met while filling the cache, until a failed selection reports it.
 */
public class LastErrorHolder {
    public final Object lock = new Object();
    public ErrorCause error;

    public void set(ErrorCause error) {
        synchronized (lock) {
            this.error = error;
        }
    }
}
