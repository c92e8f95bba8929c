package beacon;

/**
 * How viewability is measured: REAL is the share of the player's view on screen.
 */
public enum ViewabilityType {
    REAL
}
