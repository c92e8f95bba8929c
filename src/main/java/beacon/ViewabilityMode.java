package beacon;

/**
 * SUCCESSION: the in-view time must be uninterrupted.
 */
public enum ViewabilityMode {
    SUCCESSION
}
