package ad.sdk;

/**
 * Where an {@link AdController} is in its one load: NOT_LOADED, LOADING, then LOADED or ERROR, and
 * CLOSED once closed.
 */
public enum LoadState {
    NOT_LOADED,
    LOADING,
    LOADED,
    ERROR,
    CLOSED
}
