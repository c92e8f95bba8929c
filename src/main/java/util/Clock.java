package util;

/**
 * Wall-clock time for the request workers.
 */
public class Clock {
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
