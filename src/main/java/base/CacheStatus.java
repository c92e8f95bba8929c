package base;

/**
 * How much of an ad's creative is stored: COMPLETE, ENOUGH to start playing, or MISSING.
 */
public enum CacheStatus {
    COMPLETE,
    ENOUGH,
    MISSING
}
